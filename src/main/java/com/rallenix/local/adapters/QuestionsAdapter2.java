package com.rallenix.local.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.rallenix.local.R;
import com.rallenix.local.helpers.DebugLog;
import com.rallenix.local.helpers.PreferencesStore;
import com.rallenix.local.helpers.ServerApi;
import com.rallenix.local.objects.Person;

/**
 * Lists quiz questions, each row with a spinner. This adapter is the selection listener for every
 * spinner it creates.
 */
public class QuestionsAdapter2  extends RecyclerView.Adapter<QuestionsAdapter2.QuestionViewHolder> implements AdapterView.OnItemSelectedListener {
	
	/**
	 * Counts every spinner selection callback, for the log.
	 */
	private int selectionCount = 0;
	private String[] questions;
	private int[] answers;
	private Context context;
	private ServerApi answerStore;

	private ArrayAdapter<CharSequence> spinnerAdapter;

	public static class QuestionViewHolder extends RecyclerView.ViewHolder {
		public TextView questionText;
		public ImageView answerIcon;
		public Spinner answerSpinner;
		/** The spinner index last set by binding or chosen by the user. */
		public int selection;

		public QuestionViewHolder(View v) {
			super(v);
			questionText = (TextView) v.findViewById(R.id.question);
			answerIcon = (ImageView) v.findViewById(R.id.img_answer);
			answerSpinner = (Spinner) v.findViewById(R.id.spinner);
		}
	}

	public QuestionsAdapter2(String[] questions, int[] answers, Context ctx) {
		this.questions = questions;
		this.answers = answers;
		this.context = ctx;

		// Create an ArrayAdapter using the string array and a default spinner layout
		spinnerAdapter = ArrayAdapter.createFromResource(ctx, R.array.quiz_answers, R.layout.spinner_item);
		// Specify the layout to use when the list of choices appears
		spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
	}

	@Override
	public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// create a new view
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.list_of_user_questions, parent, false);
		QuestionViewHolder vh = new QuestionViewHolder(v);
		vh.answerSpinner.setOnItemSelectedListener(this);
		// The tag lets updateAnswer get from the spinner back to its holder.
		vh.answerSpinner.setTag(vh);
		return vh;
	}

	@Override
	public void onBindViewHolder(QuestionViewHolder holder, final int position) {
		// get element from your dataset at this position
		// replace the contents of the view with that element
		holder.answerSpinner.setAdapter(spinnerAdapter);
		// A new adapter puts the spinner on its first choice.
		holder.selection = 0;
		holder.questionText.setText(questions[position]);

		// When answers is null or empty, rows keep their current icon and spinner. When it is
		// non-empty, answers[position] is read for every row, so it must cover every question
		// index.
		if ((answers != null) && (answers.length > 0)) {
			// Stored answer to spinner index: 1 -> 0 (yes), 0 -> 1 (no), -1 -> 2 (skip). This is
			// the inverse of updateAnswer. Other values leave the row unchanged.
			switch (answers[position]) {
				case 1:
					holder.answerIcon.setImageResource(R.drawable.ic_action_yes);
					holder.answerSpinner.setSelection(0);
					break;
				case 0:
					holder.answerIcon.setImageResource(R.drawable.ic_action_no);
					holder.selection = 1;
					holder.answerSpinner.setSelection(1);
					break;
				case -1:
					holder.answerIcon.setImageResource(R.drawable.ic_action_next);
					holder.selection = 2;
					holder.answerSpinner.setSelection(2);
					break;
				default:
					break;
			}
		}
	}

	@Override
	public int getItemCount() {
		return (questions != null) ? questions.length : 0;
	}

	/**
	 * Keeps the answer as the row's stored one and sends it. The ServerApi is built from stored
	 * credentials on the first save and reused after that.
	 */
	private void saveAnswer(int listPosition, int answer) {
		// A rebound row shows the answer last chosen.
		if (answers != null && answers.length > 0 && listPosition > -1)
			answers[listPosition] = answer;
		if (answerStore == null) {
			Person person = new Person();
			PreferencesStore.loadCredentials(context, person);
			answerStore = new ServerApi(context, person);
		}
		answerStore.sendQuiz(listPosition, answer);
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The spinner also reports the selection that binding set; only a different one is the
		// user's and is sent.
		selectionCount++;
		QuestionViewHolder vh = (QuestionViewHolder) parent.getTag();
		if (vh != null && position != vh.selection) {
			vh.selection = position;
			DebugLog.log("ZAQ-QuestionsAdapter", "onItemSelected() - counter: "+ selectionCount);
			updateAnswer(parent, position);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		DebugLog.log("ZAQ-QuestionsAdapter", "onNothingSelected()");
		updateAnswer(parent, parent.getSelectedItemPosition());
	}
	
	/**
	 * Maps the spinner index back to 1, 0 or -1 and sends it with the holder's list position.
	 * Spinners without a holder tag are ignored.
	 */
	private void updateAnswer(AdapterView<?> parent, int spinnerPosition) {
		QuestionViewHolder vh = (QuestionViewHolder) parent.getTag();
		if (vh != null) {
			int listPosition = vh.getAdapterPosition();
			DebugLog.log("ZAQ-QuestionsAdapter", "listPosition: "+ listPosition);
			DebugLog.log("ZAQ-QuestionsAdapter", "spinnerPosition: "+ spinnerPosition);
			switch (spinnerPosition) {
				// button yes
				case 0:
					saveAnswer(listPosition, 1);
					vh.answerIcon.setImageResource(R.drawable.ic_action_yes);
					break;
				// button no
				case 1:
					saveAnswer(listPosition, 0);
					vh.answerIcon.setImageResource(R.drawable.ic_action_no);
					break;
				// button skip
				case 2:
					saveAnswer(listPosition, -1);
					vh.answerIcon.setImageResource(R.drawable.ic_action_next);
					break;
				default:
					break;
			}
		}
	}

} // end QuestionsAdapter2
