/*
 * Lists the feature states of one bucket and lets the user switch each one. RequestLauncher packs
 * region, bucket and request_function into arguments that onCreateView reads back. onCreateView
 * then shows the shared loading dialog and observes loadBucketStates, whose result populateList
 * reorders and hands to RequestAdapter. The adapter picks the icon and strings for each row from
 * the policy's hash code and stores the task and confirmation text as tags on the row's button.
 * The holder's click handler reads those tags and calls disableFeature, or enableFeature after a
 * confirmation dialog, then updates the row from the result.
 */
package com.qcloud.cos.browse.resource.browser;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qcloud.cos.base.ui.component.BaseFragment;
import com.qcloud.cos.base.ui.component.FragmentContainerActivity;
import com.qcloud.cos.base.ui.value.StringValue;
import com.qcloud.cos.base.ui.value.ValueFactory;
import com.qcloud.cos.base.ui.value.Wrapper;
import com.qcloud.cos.base.ui.ui.toolbar.SimpleToolbar;
import com.qcloud.cos.base.ui.util.DialogFragmentUtils;
import com.qcloud.cos.base.ui.dialog.MessageDialog;
import com.qcloud.cos.browse.R;

import app.bucket.ComponentHolder;
import app.transfer.state.TransferTask;
import app.track.event.TrackHelper;
import app.util.MessageUtils;

import java.util.ArrayList;
import java.util.List;

public class RequestListFragment extends BaseFragment {
	private String region;
	private String bucket;
	private String requestFunction;
	private BrowserViewModel viewModel;
	private MessageDialog loadingDialog;

	/**
	 * The argument keys written here must match the ones onCreateView reads; a missing key leaves
	 * the matching field null.
	 */
	public static class RequestLauncher {
		public static void launch(
				Fragment fragment, 
				String region, 
				String bucket, 
				String requestFunction) {
			Bundle args = new Bundle();
			args.putString("region", region);
			args.putString("bucket", bucket);
			args.putString("request_function", requestFunction);
			FragmentContainerActivity.startFromFragmentWithArgs(
					fragment, 
					RequestListFragment.class,
					null,
					args,
					0);
		}
	}
	
	/**
	 * Dismisses the loading dialog, then moves every entry whose policy equals requestFunction to
	 * the front. Because each match is inserted at index 0, several matches end up reversed, e.g.
	 * [A, B*, C, D*] becomes [D*, B*, A, C]. An empty result sets no adapter, so the list stays
	 * blank.
	 */
	private void populateList(RecyclerView list, List<TransferTask> entries) {
		DialogFragmentUtils.dismiss(getFragmentManager(), "loading", loadingDialog);
		if (entries.size() > 0) {
			List<TransferTask> reordered = new ArrayList<>(entries.size());
			for (TransferTask entry : entries) {
				if ( entry.policy.equals(requestFunction)) {
					reordered.add(0, entry);
				} else {
					reordered.add(entry);
				}
			}
			list.setAdapter(new RequestAdapter(reordered));
		}
	}
	
	private void goBack() {
		getActivity().onBackPressed();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = LayoutInflater.from(getContext())
				.inflate(R.layout.layout_request_list, container, false);
		RecyclerView list = root.findViewById(R.id.recycler_view);
		list.setLayoutManager(new LinearLayoutManager(root.getContext()));
		Bundle args = getArguments();
		if (args != null) {
			region = args.getString("region");
			bucket = args.getString("bucket");
			requestFunction = args.getString("request_function");
		}
		viewModel = ViewModelProviders.of(this).get(BrowserViewModel.class);
		loadingDialog = new MessageDialog();
		// Shown before observing so that populateList has a dialog to dismiss; the row actions
		// reuse the same dialog object.
		DialogFragmentUtils.show(getFragmentManager(), "loading", loadingDialog);
		// Each non-empty emission replaces the adapter with one built from the new list.
		viewModel.loadBucketStates(bucket, region).observe(this, iEntries -> populateList(list, iEntries));
		((SimpleToolbar) root.findViewById(R.id.toolbar)).setOnBackClickListener(() -> goBack());
		TrackHelper.reportBucketFunctionPageView();
		return root;
	}

	private class RequestAdapter extends RecyclerView.Adapter<RequestViewHolder> {
		private List<TransferTask> items;

		// Five values per function: key hash code, icon, title, description, confirmation message.
		// Keys that are not listed fall back to the first group.
		private final int[] itemResources = new int[]{
				-670487542,
				R.drawable.ic_default_function,
				R.string.default_function_title,
				R.string.default_function_description,
				R.string.default_function_confirm,
				// "docPreview"
				850536304,
				R.drawable.ic_doc_preview,
				R.string.doc_preview_title,
				R.string.doc_preview_description,
				R.string.doc_preview_confirm,
		};
		
		public RequestAdapter(List<TransferTask> entries) {
			this.items = entries;
		}
		
		@Override
		public RequestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new RequestViewHolder(LayoutInflater.from(parent.getContext())
					.inflate(R.layout.layout_request_item, parent, false));
		}

		@Override
		public void onBindViewHolder(RequestViewHolder holder, int position) {
			TransferTask item = items.get(position);
			// Linear search over groups of five, comparing the first slot with the policy's
			// hashCode. A match at i = 5, for example, takes the icon, title, description and
			// confirmation from indices 6 to 9. With no match the loop ends with i equal to the
			// array length, and i is reset to 0 to use the default group.
			int i = 0;
			for (; i < itemResources.length; i += 5) {
				if (itemResources[i] == item.policy.hashCode()) {
					break;
				}
			}
			if (i >= itemResources.length) {
				i = 0;
			}
			holder.iconView.setImageResource(itemResources[i + 1]);
			holder.titleText.setText(itemResources[i + 2]);
			String description = getResources().getString(itemResources[i + 3]);
			// The text between [l] and [/l] becomes a clickable link without underline
			if (description.indexOf("[l]") != -1) {
				// Strips the tags and places the span over the inner text. For "See [l]details[/l]
				// now", start is 4 and end is 14, and the text becomes "See details now". The span
				// covers 4 to 11, because removing the three-character opening tag shifts the
				// closing position left by 3.
				final int htmlIdxStart = description.indexOf("[l]");
				final int htmlIdxEnd = description.indexOf("[/l]");
				description = description.substring(0, htmlIdxStart)
						+ description.substring(htmlIdxStart + 3, htmlIdxEnd)
						+ description.substring(htmlIdxEnd + 4);
				SpannableString htmlLink = new SpannableString(description);
				htmlLink.setSpan(
					new ClickableSpan() {
						@Override
						public void onClick(View widget) {
							// Opens the price dialog, which showDocPreview shows only for the
							// docPreview policy.
							holder.showDocPreview(widget, item);
						}

						@Override
						public void updateDrawState(TextPaint ds) {
							super.updateDrawState(ds);
							ds.setUnderlineText(false);
						}
					}, 
					htmlIdxStart, 
					htmlIdxEnd - 3, 
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.descriptionText.setText(htmlLink);
				// LinkMovementMethod lets the ClickableSpan receive taps; the else branch clears
				// it because holders are reused for rows without a link.
				holder.descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
				holder.descriptionText.setHighlightColor(getResources().getColor(R.color.colorHighlight));
			} else {
				holder.descriptionText.setText(description);
				holder.descriptionText.setMovementMethod(null);
			}
			// For OPENED rows the button label comes from getEffectiveState rather than getState;
			// see showOpenedState.
			switch (item.getState()) {
				case OPENED:
					holder.showOpenedState(item.getEffectiveState());
					break;
				case CLOSED:
					holder.showClosedState();
					break;
				case SUSPENDED:
					holder.showSuspendedState();
					break;
			}
			// onClick reads both tags back: the task itself and the text for the enable
			// confirmation dialog.
			holder.actionButton.setTag(item);
			holder.actionButton.setTag(R.id.tag_confirm_message, getString(itemResources[i + 4]));
		}
		
		@Override
		public int getItemCount() {
			return items.size();
		}
	}

	private class RequestViewHolder extends RecyclerView.ViewHolder implements Button.OnClickListener {

		private TextView statusText;
		private TextView titleText;
		private TextView descriptionText;
		private Button actionButton;
		private ImageView iconView;

		public RequestViewHolder(View itemView) {
			super(itemView);
			actionButton = itemView.findViewById(R.id.btn_action);
			statusText = itemView.findViewById(R.id.tv_status);
			titleText = itemView.findViewById(R.id.tv_title);
			descriptionText = itemView.findViewById(R.id.tv_description);
			iconView = itemView.findViewById(R.id.iv_icon);
			actionButton.setOnClickListener(this);
		}

		/**
		 * Handles the outcome of disableFeature. A Wrapper carries the updated task, whose
		 * SUSPENDED or CLOSED state is applied to this row, and a StringValue carries a message to
		 * display. Any other state or type only dismisses the loading dialog.
		 */
		private void handleResult(ValueFactory result) {
			loadingDialog.dismiss();
			if (result instanceof Wrapper) {
				TransferTask.TransferState state = ((TransferTask) ((Wrapper) result).getValue()).getState();
				if (state == TransferTask.TransferState.SUSPENDED) {
					showSuspendedState();
				} else if (state == TransferTask.TransferState.CLOSED) {
					showClosedState();
				}
			} else if (result instanceof StringValue) {
				MessageUtils.showMessage(getContext(), ((StringValue) result).getValue(), 0);
			}
		}
		
		/**
		 * Builds a new dialog on each call and fills the detail text with the price from the
		 * config service.
		 */
		void showDocPreview(View widget, TransferTask item) {
			if (item.policy.equals("docPreview")) {
				ViewGroup dialogView = (ViewGroup) getActivity().getLayoutInflater()
						.inflate(R.layout.layout_doc_preview, null);
				androidx.appcompat.app.AlertDialog dialog =
						new androidx.appcompat.app.AlertDialog.Builder(getContext())
								.setView(dialogView).create();
				dialogView.findViewById(R.id.btn_close).setOnClickListener(view -> dialog.dismiss());
				((TextView) dialogView.findViewById(R.id.tv_doc_preview_detail)).setText(getString(
						R.string.doc_preview_detail,
						ComponentHolder.getInstance().getConfigService().getDocPreviewPrice()));
				dialog.show();
			}
		}
		
		void showClosedState() {
			statusText.setText(R.string.status_closed);
			actionButton.setText(R.string.action_open);
			actionButton.setSelected(true);
		}
		
		/**
		 * The button label follows the given state, SUSPENDED or CLOSED; any other state keeps the
		 * label the reused view already had. The button is deselected here, while the closed and
		 * suspended rows select it.
		 */
		void showOpenedState(TransferTask.TransferState state) {
			statusText.setText(R.string.status_opened);
			if (state == TransferTask.TransferState.SUSPENDED) {
				actionButton.setText(R.string.action_suspend);
			} else if (state == TransferTask.TransferState.CLOSED) {
				actionButton.setText(R.string.action_close);
			}
			actionButton.setSelected(false);
		}

		void showSuspendedState() {
			statusText.setText(R.string.status_suspended);
			actionButton.setText(R.string.action_open);
			actionButton.setSelected(true);
		}
		
		@Override
		public void onClick(View v) {
			// Reads the tags set in onBindViewHolder, so a click acts on the task last bound to
			// this row.
			final TransferTask item = (TransferTask) v.getTag();
			final String title = (String) v.getTag(R.id.tag_confirm_message);
			switch (item.getState()) {
				case OPENED:
					// Opened features are disabled at once without confirmation; the loading
					// dialog stays up until handleResult dismisses it.
					DialogFragmentUtils.show(getFragmentManager(), "loading", loadingDialog);
					viewModel.disableFeature(getContext(), item).observe(RequestListFragment.this,
							this::handleResult);
					break;
				case CLOSED:
				case SUSPENDED:
					// Closed and suspended features need the user to confirm the tagged message
					// before enableFeature is called.
					new androidx.appcompat.app.AlertDialog.Builder(getContext())
							.setMessage(title)
							.setPositiveButton(R.string.action_open, new DialogInterface.OnClickListener() {
								// Applies the result of enableFeature. Only a returned OPENED
								// state updates the row, and the label comes from the clicked
								// task's effective state, not the returned task's.
								private void handleEnableResult(TransferTask eitem, ValueFactory result) {
									loadingDialog.dismiss();
									if (result instanceof Wrapper) {
										TransferTask.TransferState state =
												((TransferTask) ((Wrapper) result).getValue()).getState();
										if (state == TransferTask.TransferState.OPENED) {
											showOpenedState(eitem.getEffectiveState());
										}
									} else if (result instanceof StringValue) {
										MessageUtils.showMessage(getContext(), ((StringValue) result).getValue(), 0);
									}
								}
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									DialogFragmentUtils.show(
											getFragmentManager(),
											"loading",
											loadingDialog);
									viewModel.enableFeature(getContext(), item)
											.observe(RequestListFragment.this, result -> {
												handleEnableResult(item, result);
											});
								}
							}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							})
							.create().show();
					break;
			}
		}
	}
}
