/*
 * Gson model for a security question with its id, text, offered responses and matching answer
 * codes; both arrays stay null when their keys are absent.
 */
package com.veldetro.api.response;

import com.google.gson.annotations.SerializedName;

public class SecurityQuestion {

    @SerializedName("question_id")
    public int questionId;

    @SerializedName("question_text")
    public String questionText = "";

    @SerializedName("responses")
    public Response[] responses;

    @SerializedName("codes_matching_answers")
    public String[] codesMatchingAnswers;

    public static class Response {
        @SerializedName("id")
        public int id;

        @SerializedName("text")
        public String text;
    }
}
