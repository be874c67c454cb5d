/*
 * Shared string constants: three numeric codes, an image address used for sharing and a preference
 * key.
 */
package com.dalrelin.paxapp.config;

public interface AppConstants {

    String codeTwo = "2";

    String codeThree = "3";

    String codeOne = "1";

    String shareImageUrl = "http://images.carhailing.example/statics/touch/html5/images/share1.png";

    String defaultOrderTimeKey = "default_order_time";

}
