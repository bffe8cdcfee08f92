package com.veldetro.myq.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldetro.myq.veldetro.R;

import java.util.ArrayList;

/**
 * Rows of opener questions, each with the answer picked so far, plus a trailing loading row while
 * the next question is requested. Tapping a row asks the listener for an answer.
 */
public class SensorQuestionAdapter extends BaseAdapter {
    public interface AnswerListener {
        void onAnswer(TextView textView, int buttonId, String question);
    }

    private static class Question {
        final int buttonId;
        final String text;
        String answer;

        Question(int buttonId, String text) {
            this.buttonId = buttonId;
            this.text = text;
        }
    }

    private final ArrayList<Question> questions = new ArrayList<>();
    private final Activity activity;
    private final AnswerListener listener;
    private boolean loading;

    public SensorQuestionAdapter(Activity activity, AnswerListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void addQuestion(int buttonId, String question) {
        questions.add(new Question(buttonId, question));
    }

    /**
     * Keeps the questions up to and including the given index; later ones are dropped.
     */
    public void truncateTo(int index) {
        while (questions.size() > index + 1) {
            questions.remove(questions.size() - 1);
        }
    }

    public void setAnswer(int buttonId, String answer) {
        for (Question question : questions) {
            if (question.buttonId == buttonId) {
                question.answer = answer;
            }
        }
    }

    public View createDivider() {
        View divider = new View(activity);
        divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        divider.setBackgroundResource(R.color.cache_color_hint_light_gray);
        return divider;
    }

    @Override
    public int getCount() {
        return questions.size() + (loading ? 1 : 0);
    }

    @Override
    public Object getItem(int i) {
        return i < questions.size() ? questions.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        if (i >= questions.size()) {
            return activity.getLayoutInflater().inflate(R.layout.sensor_question_loading, parent, false);
        }
        final Question question = questions.get(i);
        view = activity.getLayoutInflater().inflate(R.layout.sensor_question_item, parent, false);
        final TextView questionText = view.findViewById(R.id.text_sensor_question);
        TextView answerText = view.findViewById(R.id.text_sensor_answer);
        questionText.setText(question.text);
        if (question.answer != null) {
            answerText.setText(question.answer);
        } else {
            answerText.setText(R.string.Select);
        }
        view.setOnClickListener(v -> listener.onAnswer(questionText, question.buttonId, question.text));
        return view;
    }
}
