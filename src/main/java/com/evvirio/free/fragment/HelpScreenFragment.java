/*
 * Shows the help and FAQ screen: a line of text with a tappable span that opens an e-mail chooser,
 * and an expandable three-level list loaded from the server. onCreateView builds the span and
 * starts getHelpAndFaq. On response code "200", its Ion callback turns the returned help sections
 * into NLevelItem rows through setData and binds them with an NLevelAdapter. Each section becomes
 * a top row, each question a child row, and each answer a grandchild row whose view may load an
 * image. The header view belongs to the hosting activity and is set in onResume.
 */
package com.evvirio.free.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvirio.free.R;
import com.evvirio.free.model.HelpAndFaqListData;
import com.evvirio.free.model.ServiceResponse;
import com.evvirio.free.utils.NLevelAdapter;
import com.evvirio.free.utils.NLevelItem;
import com.evvirio.free.utils.NLevelView;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HelpScreenFragment extends Fragment {

	private View rootView;

	private TextView tvEmail;
	private ListView lvHelpAndFaq;

	private List<HelpAndFaqListData> arlHelpAndFaqListData;
	private TextView header;
	/**
	 * Flat list in display order that the adapter is built from; setData only appends to it, so a
	 * section row always comes before its questions and each question before its answer.
	 */
	private List<NLevelItem> list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.activity_help_screen, container,
				false);
		getIds();
		arlHelpAndFaqListData = new ArrayList<HelpAndFaqListData>();
		list = new ArrayList<NLevelItem>();
		SpannableString ss = new SpannableString(
				getResources()
						.getString(
								R.string.please_email_us_if_you_didn_apos_t_find_your_question));
		// Found in the activity's view tree rather than this fragment's layout; onResume
		// dereferences it, so this lookup must succeed before the fragment resumes.
		header = (TextView) getActivity().findViewById(R.id.tv_header);

		ClickableSpan span = new ClickableSpan() {

			@Override
			public void onClick(View arg0) {
				sendEmail();

			}

			@Override
			public void updateDrawState(TextPaint ds) { // override updateDrawState
				ds.setColor(Color.parseColor("#F27300"));
				ds.setUnderlineText(true);

			}
		};

		// Makes the e-mail part of the text clickable
		ss.setSpan(span, 7, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvEmail.setText(ss);
		// Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpan, so
		// sendEmail would never run.
		tvEmail.setMovementMethod(LinkMovementMethod.getInstance());
		// Started only after getIds, because the callback writes to lvHelpAndFaq.
		getHelpAndFaq();
		return rootView;
	}

	private void getIds() {
		tvEmail = (TextView) rootView.findViewById(R.id.tv_email);
		lvHelpAndFaq = (ListView) rootView.findViewById(R.id.lvHelpAndFaq);

	}

	protected void sendEmail() {
		Log.i("Send email", "");
		String[] TO = { "support@mail.example" };
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		// The chooser lists apps that accept text/plain; the recipient is supplied through
		// EXTRA_EMAIL and the subject and body are fixed strings.
		emailIntent.setData(Uri.parse("mailto:"));
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
		emailIntent.putExtra(Intent.EXTRA_TEXT, "Message");
		try {
			startActivity(Intent.createChooser(emailIntent, "Send mail..."));

			Log.i("Finished sending email...", "");
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(getActivity(),
					"There is no email client installed.", Toast.LENGTH_SHORT)
					.show();
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, so the shared header shows this screen's title again after the
		// user comes back from another screen.
		header.setText("Help & FAQs");

	}

	private void getHelpAndFaq() {
		final ProgressDialog progressDialog = ProgressDialog.show(
				getActivity(), "", "Please wait..");
		JsonObject jsonObject = new JsonObject();

		jsonObject.addProperty("contentType", "1");

		Log.e("", "json request" + jsonObject.toString());

		Ion.with(getActivity())
				.load("http://203.0.113.10/trunk/api/getHelpAndFaq")
				.setJsonObjectBody(jsonObject)
				.as(new TypeToken<ServiceResponse>() {
				})
				.setCallback(new FutureCallback<ServiceResponse>() {
					@Override
					public void onCompleted(Exception e,
							ServiceResponse result) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						if (result != null) {
							// responseCode is compared as a string here; a null or non-"200" code
							// falls to the error branch, which shows the server's message.
							if (result.responseCode != null
									&& result.responseCode.equals("200")) {
								lvHelpAndFaq.setVisibility(View.VISIBLE);
								arlHelpAndFaqListData = result.helpAndFaqList;
								// setData must run before the adapter is created, because the
								// adapter is given the list that setData fills.
								setData(arlHelpAndFaqListData);
								NLevelAdapter adapter = new NLevelAdapter(
										list);
								lvHelpAndFaq.setAdapter(adapter);

								lvHelpAndFaq
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {

											// Each tap toggles the row at the clicked position,
											// then calls filter() on the adapter's filter; the row
											// views read isExpanded to choose their arrow.
											@Override
											public void onItemClick(
													AdapterView<?> arg0,
													View arg1, int arg2,
													long arg3) {
												((NLevelAdapter) lvHelpAndFaq
														.getAdapter())
														.toggle(arg2);
												((NLevelAdapter) lvHelpAndFaq
														.getAdapter())
														.getFilter()
														.filter();
											}
										});
							} else {
								Toast.makeText(getActivity(),
										result.responseMessage,
										Toast.LENGTH_LONG).show();

								// The list is hidden on any failure, so no half-filled or empty
								// list is left on screen.
								lvHelpAndFaq.setVisibility(View.GONE);

							}

						} else {

							Toast.makeText(
									getActivity(),
									"Server is not responding, Please try later.",
									Toast.LENGTH_LONG).show();

							lvHelpAndFaq.setVisibility(View.GONE);

						}
					}
				});
	}

	/**
	 * Payload wrapped by each NLevelItem: name holds a section name, question title or answer
	 * text, and image is set only for answer rows.
	 */
	class ItemData {
		public String name;
		public String image;

		public String getImage() {
			return image;
		}

		public ItemData(String name) {
			this.name = name;
		}

		public ItemData(String name, String image) {
			this.name = name;
			this.image = image;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * Walks the sections and their questions. For each section it adds a section row, then for
	 * each question a question row followed by its answer row. One section with two questions
	 * gives section, Q1, A1, Q2, A2. list is not cleared here; it starts empty only because
	 * onCreateView recreates it.
	 */
	private void setData(
			List<HelpAndFaqListData> arlHelpAndFaqListData2) {

		final LayoutInflater inflater = LayoutInflater.from(getActivity());
		for (int i = 0; i < arlHelpAndFaqListData2.size(); i++) {
			// Section rows get a null parent, which makes them the top level.
			NLevelItem grandParent = new NLevelItem(new ItemData(
					arlHelpAndFaqListData2.get(i).quesName), null,
					new NLevelView() {
						@Override
						public View getView(NLevelItem item) {
							// A new view is inflated on every call, with nothing reused between
							// calls.
							final View view = inflater.inflate(
									R.layout.parent_list_item, null);
							TextView tv = (TextView) view
									.findViewById(R.id.textView);

							ImageView ivExpand = (ImageView) view
									.findViewById(R.id.ivExpand);
							View viewLine = view
									.findViewById(R.id.viewLine);

							String name = ((ItemData) item.getWrappedObject())
									.getName();

							// An expanded section shows the down arrow and hides its divider line;
							// a collapsed one shows the side arrow and the line.
							if (item.isExpanded()) {
								ivExpand.setBackgroundResource(R.drawable.arrow_gray_down);
								viewLine.setVisibility(View.GONE);
							} else {
								ivExpand.setBackgroundResource(R.drawable.arrow_gray);
								viewLine.setVisibility(View.VISIBLE);
							}

							tv.setText(name);
							return view;
						}
					});
			list.add(grandParent);
			for (int ii = 0; ii < arlHelpAndFaqListData2.get(i).questions
					.size(); ii++) {
				// Question rows take the section row as parent, and each answer row below takes
				// its question row as parent.
				NLevelItem parent = new NLevelItem(new ItemData(
						arlHelpAndFaqListData2.get(i).questions.get(ii).title),
						grandParent, new NLevelView() {

							@Override
							public View getView(NLevelItem item) {
								final View view = inflater.inflate(
										R.layout.sub_parent_list_item, null);
								TextView tv = (TextView) view
										.findViewById(R.id.textView);

								ImageView ivExpand = (ImageView) view
										.findViewById(R.id.ivExpand);

								if (item.isExpanded()) {
									ivExpand.setBackgroundResource(R.drawable.arrow_gray_down);

								} else {
									ivExpand.setBackgroundResource(R.drawable.arrow_gray);

								}

								String name = ((ItemData) item
										.getWrappedObject()).getName();

								tv.setText(name);
								return view;
							}
						});
				list.add(parent);

				// The answer of this question
				NLevelItem child = new NLevelItem(new ItemData(
						arlHelpAndFaqListData2.get(i).questions.get(ii).detail,
						arlHelpAndFaqListData2.get(i).questions.get(ii).image),
						parent, new NLevelView() {
							@Override
							public View getView(NLevelItem item) {

								View view = inflater.inflate(
										R.layout.child_list_item, null);
								TextView tv = (TextView) view
										.findViewById(R.id.textView);
								ImageView ivChild = (ImageView) view
										.findViewById(R.id.ivChild);

								String name = ((ItemData) item
										.getWrappedObject()).getName();

								tv.setText(name);
								String imageUrl = ((ItemData) item
										.getWrappedObject()).getImage();
								// An image is loaded only for answers with a non-null, non-empty
								// image URL; otherwise ivChild keeps whatever the layout gives it.
								if (imageUrl != null) {
									if (imageUrl.toString().length() > 0) {
										ImageLoader.getInstance()
										.displayImage(
												imageUrl,
												ivChild);
									}
								}
								
								return view;
							}
						});
				list.add(child);

			}
		}

	}
}
