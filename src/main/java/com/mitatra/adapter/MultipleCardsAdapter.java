/*
 * Binds a list of saved cards to a RecyclerView, showing each card's number and whether it is the
 * default card. Clicks do not change the data here. The delete button reports the row index to one
 * callback, and a tap on the card details area reports it to another. The caller must change
 * cardModels and notify the adapter itself.
 */
package com.mitatra.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitatra.R;
import com.mitatra.delegate.CommunicationListClickInterface;
import com.mitatra.model.MultipleCardDetailsModel;

import java.util.List;

public class MultipleCardsAdapter extends
		RecyclerView.Adapter<MultipleCardsAdapter.ViewHolder> {

	private List<MultipleCardDetailsModel> cardModels;
	/**
	 * Receives the index of a row whose delete button was tapped.
	 */
	private CommunicationListClickInterface communicationListDeleteClickInterface;
	/**
	 * Receives the index of a row whose details area was tapped, which asks for that card to
	 * become the default.
	 */
	private CommunicationListClickInterface communicationListDefaultClickInterface;
	private Activity activity;

	/**
	 * Looks up a row's child views once, when the row is created, so that binding only sets their
	 * values.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {

		private TextView txtCardNum;
		private ImageButton ibDefault;
		private ImageButton ibDelete;
		private LinearLayout lnCardDetails;
		private TextView txtDefaultCard;

		public ViewHolder(View itemView) {
			super(itemView);

			txtCardNum = (TextView) itemView.findViewById(R.id.txt_card_number);
			ibDefault = (ImageButton) itemView.findViewById(R.id.ib_default);
			ibDelete = (ImageButton) itemView.findViewById(R.id.ib_delete);
			lnCardDetails = (LinearLayout) itemView
					.findViewById(R.id.ln_card_details);
			txtDefaultCard = (TextView) itemView
					.findViewById(R.id.txt_default_card);

		}
	}

	public MultipleCardsAdapter(Activity activity,
			List<MultipleCardDetailsModel> cardModels,
			CommunicationListClickInterface communicationListDeleteClickInterface,
			CommunicationListClickInterface communicationListDefaultClickInterface) {
		this.cardModels = cardModels;
		this.activity = activity;
		this.communicationListDeleteClickInterface = communicationListDeleteClickInterface;
		this.communicationListDefaultClickInterface = communicationListDefaultClickInterface;

	}

	public MultipleCardsAdapter.ViewHolder onCreateViewHolder(
			ViewGroup viewGroup, int i) {
		// The parent is passed so the row gets layout params from the RecyclerView, while false
		// leaves attaching the row to the RecyclerView itself.
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.item_cards_list_layout, viewGroup, false);
		ViewHolder viewHolder = new ViewHolder(v);
		return viewHolder;
	}

	public void onBindViewHolder(final MultipleCardsAdapter.ViewHolder viewHolder,
			final int i) {

		viewHolder.txtCardNum.setText(cardModels.get(i).getCardNumber());

		// Both branches set the icon and the label visibility, because a recycled holder may still
		// show the previous card's default state.
		if (cardModels.get(i).isDefault()) {
			viewHolder.ibDefault.setImageResource(R.drawable.circle_selected);
			viewHolder.txtDefaultCard.setVisibility(View.VISIBLE);
		} else {
			viewHolder.ibDefault.setImageResource(R.drawable.oval_empty);
			viewHolder.txtDefaultCard.setVisibility(View.GONE);
		}

		// The index is captured when the row is bound, so the callbacks report the right card only
		// if the adapter is notified and rebinds rows after the list changes.
		viewHolder.ibDelete.setOnClickListener(new OnDeleteClickListner(i));
		// The listener is attached to the whole details area, and the ibDefault button itself gets
		// no listener here.
		viewHolder.lnCardDetails.setOnClickListener(new OnMakeDefaultClickListner(i));
	}

	@Override
	public int getItemCount() {
		return cardModels.size();
	}

	/**
	 * Forwards the bound row index to the default-card callback.
	 */
	private class OnMakeDefaultClickListner implements View.OnClickListener {

		private int selectedPosition = 0;

		public OnMakeDefaultClickListner(int i) {

			selectedPosition = i;
		}

		@Override
		public void onClick(View v) {

			communicationListDefaultClickInterface
					.setCommunication(selectedPosition);
		}

	}

	/**
	 * Forwards the bound row index to the delete callback.
	 */
	private class OnDeleteClickListner implements View.OnClickListener {

		private int selectedPosition = 0;

		public OnDeleteClickListner(int i) {

			selectedPosition = i;
		}

		@Override
		public void onClick(View v) {

			communicationListDeleteClickInterface
					.setCommunication(selectedPosition);
		}

	}

}
