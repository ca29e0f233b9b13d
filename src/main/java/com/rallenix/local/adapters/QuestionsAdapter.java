/*
 * Lists question texts and, when answer states are given, shows an icon for each question based on
 * its state. The two arrays are parallel and read at the same position, and the row count comes
 * from the question texts.
 */
package com.rallenix.local.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallenix.local.R;

public class QuestionsAdapter extends RecyclerView.Adapter<QuestionsAdapter.QuestionViewHolder> {

    private String[] questionTexts;
    /**
     * States -1, 0 and 1 each pick an icon setting. Any other value leaves the icon as the
     * recycled row had it.
     */
    private int[] answerStates;


    public QuestionsAdapter(String[] questions, int[] answers){
        this.questionTexts = questions;
        this.answerStates = answers;
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_of_questions, parent, false);
        return new QuestionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder holder, int position) {
        holder.questionText.setText(questionTexts[position]);
        // With null or empty answers the icon is left as inflated. A non-empty array must be at
        // least as long as questionTexts.
        if(answerStates != null && answerStates.length > 0){
            switch (answerStates[position]){
                case -1:
                    // -1 hides the icon and still sets its image, so the view holds a known image
                    // while hidden.
                    holder.answerIcon.setVisibility(View.GONE);
                    holder.answerIcon.setImageResource(R.drawable.ic_action_next);
                    break;
                case 0:
                    // 0 and 1 make the icon visible again, which is needed because a recycled row
                    // may have been hidden by a -1 state.
                    holder.answerIcon.setVisibility(View.VISIBLE);
                    holder.answerIcon.setImageResource(R.drawable.ic_action_no);
                    break;
                case 1:
                    holder.answerIcon.setVisibility(View.VISIBLE);
                    holder.answerIcon.setImageResource(R.drawable.ic_action_yes);
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        int size = 0;
        // A null question array gives an empty list.
        if(questionTexts != null) {
            size = questionTexts.length;
        }

        return size;
    }

    public static class QuestionViewHolder extends RecyclerView.ViewHolder {
        public TextView questionText;
        public ImageView answerIcon;

        public QuestionViewHolder(View v) {
            super(v);
            questionText = (TextView) v.findViewById(R.id.question);
            answerIcon = (ImageView) v.findViewById(R.id.img_answer);
        }
    }
}
