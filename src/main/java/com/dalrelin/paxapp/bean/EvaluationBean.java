package com.dalrelin.paxapp.bean;

import java.util.List;

/** Rating tags of /passenger/contentEvaluation. */
public class EvaluationBean {
    public String returnCode;
    public List<EvaluateEntity> evaluate;

    public static class EvaluateEntity {
        public String text;
        /** "better", "normal" or "bad". */
        public String type;
    }
}
