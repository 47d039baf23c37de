package com.valvavia.common;

import com.google.gson.Gson;
import com.valvavia.phonetheft.setting.bean.UpdateBean;

import org.json.JSONObject;

public class GsonHelper {

	/**
	 * 将Object对象转化为json字符串
	 */
	public static String Object2Json(Object object){
		Gson gson = new Gson();
		String jsonStr = gson.toJson(object);
		return jsonStr; 
	}
	
	/**
	 * 将Json格式对象转换为UpdateBean 
	 */
	public static UpdateBean jsonToUpdateBean(String jsonStr, Class<UpdateBean> bean) {
		// Only the listed keys are read, each as a string; a key that is absent or JSON null
		// leaves that field of the bean at its default. Text that is not a JSON object gives null.
		UpdateBean updateBean = new UpdateBean();
		try {
			JSONObject json = new JSONObject(jsonStr);
			if (!json.isNull("upinfo")) { // 升级信息
				updateBean.setUpinfo(json.getString("upinfo"));
			}
			if (!json.isNull("resPath")) { // 升级文件路径
				updateBean.setResPath(json.getString("resPath"));
			}
			if (!json.isNull("resId")) { // 升级文件ID
				updateBean.setResId(json.getString("resId"));
			}
			if (!json.isNull("resVersion")) { // 版本名称
				updateBean.setResVersion(json.getString("resVersion"));
			}
			if (!json.isNull("resName")) { // 文件名称
				updateBean.setResName(json.getString("resName"));
			}
			if (!json.isNull("resSize")) { // 版本大小
				updateBean.setResSize(json.getString("resSize"));
			}
			if (!json.isNull("info")) { // 版本信息
				updateBean.setInfo(json.getString("info"));
			}
			if (!json.isNull("isEnforcement")) { // 是否强制更新
				updateBean.setIsEnforcement(json.getString("isEnforcement"));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}		
		return updateBean;
	}
}
