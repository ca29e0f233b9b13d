/*
 * Lists questions with one icon each and reports the id of the clicked question to a listener.
 * icons, questions and questionIds are parallel lists read at the same position. icons sets the
 * row count, so the other two lists must be at least as long. Clicks go through the holder stored
 * as the row view's tag.
 */
package com.rallenix.local.adapters;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallenix.local.R;
import com.rallenix.local.helpers.DebugLog;

import java.util.ArrayList;

public class MutualQuestionsAdapter extends RecyclerView.Adapter<MutualQuestionsAdapter.MutualQuestionViewHolder> implements View.OnClickListener {

    private ArrayList<Drawable> icons;
    private ArrayList<String> questions;
    private ArrayList<Integer> questionIds;
    private OnQuestionClickListener listener;

    public MutualQuestionsAdapter(ArrayList<Drawable> icons,  ArrayList<String> questions,
                                  ArrayList<Integer> questionIds, OnQuestionClickListener listener){
        this.icons = icons;
        this.questions = questions;
        this.questionIds = questionIds;
        this.listener = listener;
    }

    @Override
    public MutualQuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_of_mutual_questions, parent, false);
        MutualQuestionViewHolder holder = new MutualQuestionViewHolder(v);
        // The click listener and the tag are attached only if icons has items when the view is
        // created. onClick depends on that tag.
        if(icons != null && icons.size() > 0){
            v.setOnClickListener(this);
            v.setTag(holder);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(MutualQuestionViewHolder holder, int position) {
        holder.questionText.setText(questions.get(position));
        holder.iconView.setImageDrawable(icons.get(position));
    }

    @Override
    public int getItemCount() {
        int size = 0;
        if(icons != null) {
            size = icons.size();
        }

        return size;
    }

    @Override
    public void onClick(final View v) {
        MutualQuestionViewHolder holder = (MutualQuestionViewHolder) v.getTag();
        // This is the current adapter position, so the id stays correct after rows move.
        int position = holder.getAdapterPosition();
        DebugLog.log("ZAQ-MutualQuestionsAdapter", "Click on position: "+ position);
        // The stored question id is passed on, not the row position. For example, a click on row 2
        // reports questionIds.get(2).
        int qId = questionIds.get(position);
        // The listener is optional: with null, a click is only logged.
        if(listener != null){
            listener.onQuestionClick(qId);
        }
    }

    public static class MutualQuestionViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView questionText;

        public MutualQuestionViewHolder(View v) {
            super(v);
            questionText = (TextView) v.findViewById(R.id.question);
            iconView = (ImageView) v.findViewById(R.id.img);
        }
    }

    /**
     * Callback declared as an abstract class, so callers subclass it.
     */
    public static abstract class OnQuestionClickListener {
        public abstract void onQuestionClick(int questionId);
    }
}
