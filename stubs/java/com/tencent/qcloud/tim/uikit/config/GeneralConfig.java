// Stand-in for TUIKit's GeneralConfig: general settings (none are used).
package com.tencent.qcloud.tim.uikit.config;

public class GeneralConfig {
}
