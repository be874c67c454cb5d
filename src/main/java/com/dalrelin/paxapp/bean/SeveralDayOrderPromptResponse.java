package com.dalrelin.paxapp.bean;

/** Price rate of multi-day orders. */
public class SeveralDayOrderPromptResponse {
    public String returnCode;
    public MultiParam multiParam;

    public static class MultiParam {
        /** Integer percent string. */
        public String priceRate;
        public String pricePrompt;
    }
}
