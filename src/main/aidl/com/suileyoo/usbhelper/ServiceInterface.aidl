package com.suileyoo.usbhelper;

// 伴侣应用 USB 助手的接口：报警时通知电脑端报警，解除时通知清除
interface ServiceInterface {
    void alarmPc();
    void clearAlarm();
}
