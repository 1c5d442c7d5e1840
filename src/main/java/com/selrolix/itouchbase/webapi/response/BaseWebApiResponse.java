/*
 * Base for web API responses: an outcome category, an exit code and a message, with boolean
 * helpers that read only the outcome. Outcomes serializes through Jackson as its numeric string.
 * fromInt maps an int back to its constant.
 */
package com.selrolix.itouchbase.webapi.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseWebApiResponse implements Serializable {

    public enum Outcomes implements Serializable {
        @JsonProperty("0")
        Success(0),
        @JsonProperty("1")
        Error(1),
        @JsonProperty("2")
        ActionRequired(2),
        @JsonProperty("3")
        SuccessWidthAdditionalInfoMessage(3);

        private final int value;
        /**
         * Filled once by the static block from values(). fromInt returns null for an int with no
         * constant, e.g. fromInt(7).
         */
        private static final Map<Integer, Outcomes> intToEnum = new HashMap<>();

        private Outcomes(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        public static Outcomes fromInt(int i) {
            return intToEnum.get(i);
        }

        static {
            for (Outcomes outcome : values()){
                intToEnum.put(outcome.getValue(), outcome);
            }
        }
    }

    public ExitCodes exitCode;
    public String exitCodeMessage;
    public Outcomes outcome;

    public boolean isSuccess(){
        // Success and SuccessWidthAdditionalInfoMessage both count as success. A null outcome
        // makes this and every other helper return false.
        return outcome == Outcomes.Success || outcome == Outcomes.SuccessWidthAdditionalInfoMessage;
    }

    public boolean isErrorCondition(){
        return outcome == Outcomes.Error;
    }

    public boolean isActionRequired(){
        return outcome == Outcomes.ActionRequired;
    }

    public boolean isSuccessWithAdditionalInfoMessage(){
        return outcome == Outcomes.SuccessWidthAdditionalInfoMessage;
    }
}
