/*
 * Binds a list of caregiver beans to rows of one layout, each showing one of two sections
 * depending on the bean's state flag. Edit and delete taps are reported through
 * EditCallBackListener with a label and the row index. The add button checks the form fields and
 * reports their values through EditRowCallBackListener. Tapping edit marks only that row's bean,
 * fills the form fields from it and redraws the list. Whether the edit and delete buttons are
 * usable is read from stored preferences on each getView call.
 */
package com.miriro.whtk.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.miriro.whtk.R;
import com.miriro.whtk.beans.CareGiverBean;
import com.miriro.whtk.customviews.PhoneNumberTextWatcher;
import com.miriro.whtk.util.Preference;
import com.miriro.whtk.util.WHTKUtility;

import java.util.ArrayList;

/**
 * Holds the caller's list object itself, so changes the caller makes to it appear after
 * notifyDataSetChanged.
 */
public class CareTakerAdapter extends BaseAdapter {
	ArrayList<CareGiverBean> PrimaryList = new ArrayList<>();
	private Activity activity;
	private LayoutInflater mInflater;
	private Preference mPreference;
	/**
	 * Only ever set to true, in getView, when the stored user type equals "Primary" ignoring case;
	 * while it is false, each row drawn dims and disables its edit and delete buttons.
	 */
	private boolean isUserPrimary;
	EditCallBackListener editcallBack;
	EditRowCallBackListener editrowcallBack;
	int pos;
	/**
	 * Reassigned for each inflated row, so it refers to the watcher of the most recently inflated
	 * row.
	 */
	PhoneNumberTextWatcher numberFormatPrimary;

	/**
	 * Receives "Edit" or "Delete" with the index of the row whose button was tapped.
	 */
	public interface EditCallBackListener {
		void onEditAction(String editDeletePressed, int rowPressed);
	}

	/**
	 * Receives the form values after they pass the add button's checks, with the type "Primary"
	 * when the toggle is on and "Secondary" otherwise, plus the row index.
	 */
	public interface EditRowCallBackListener {
		void onAddAction(String selCareTakerType, String strName, String strLastName, String mail, String contact,
				int rowPressed);
	}

	/**
	 * Keeps the passed list by reference, replacing the empty list from the field initializer.
	 */
	public CareTakerAdapter(Activity act, ArrayList<CareGiverBean> List, EditCallBackListener callback,
			EditRowCallBackListener addback) {
		activity = act;
		mInflater = LayoutInflater.from(activity);
		PrimaryList = List;
		editcallBack = callback;
		editrowcallBack = addback;
	}

	@Override
	public int getCount() {
		return this.PrimaryList.size();
	}

	@Override
	public Object getItem(int position) {
		return PrimaryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Delegating to BaseAdapter keeps a single view type, so any recycled row can be handed to any
	 * position and every row property must be set again in getView.
	 */
	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	@SuppressLint({ "InflateParams", "ViewHolder" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int pos = position;
		// A new Preference is made on every call, so the user type and ID are read afresh for each
		// row.
		mPreference = new Preference(activity);
		if (mPreference.getStringValue(activity.getString(R.string.pref_userType)).equalsIgnoreCase("Primary"))
			isUserPrimary = true;
		final ViewHolder holder;

		// Lookups and the listeners that use only the row's own views are set up once when a row
		// is inflated; the holder stored as the tag lets recycled rows skip them.
		if (convertView == null) {
			convertView = this.mInflater.inflate(R.layout.caretaker_primary_row, null);
			holder = new ViewHolder();

			holder.txtName = (TextView) convertView.findViewById(R.id.primary_textview_name);
			holder.txtMail = (TextView) convertView.findViewById(R.id.primary_textview_mail);
			holder.txtContact = (TextView) convertView.findViewById(R.id.primary_textview_contact);
			holder.txtAccessType = (TextView) convertView.findViewById(R.id.primary_textview_accessType);
			holder.txtView_careTaker_Options_txt = (TextView) convertView.findViewById(R.id.txtView_careTaker_Options_txt);
			holder.layoutAction = (LinearLayout) convertView.findViewById(R.id.layout_actions);
			holder.btnEdit = (ImageButton) convertView.findViewById(R.id.ct_primary_button_edit);
			holder.btnDelete = (ImageButton) convertView.findViewById(R.id.ct_primary_button_delete);
			holder.LayoutPrimaryCareTaker = (RelativeLayout) convertView.findViewById(R.id.layout_primary_caretaker_top);
			holder.LayoutDetailView = (RelativeLayout) convertView.findViewById(R.id.ct_layout_primary_detailView);
			holder.image_semicircle = (ImageView) convertView.findViewById(R.id.image_semicircle);
			holder.etPrimaryName = (EditText) convertView.findViewById(R.id.ct_primary_edit_name);
			holder.etPrimaryLastName = (EditText) convertView.findViewById(R.id.ct_primary_edit_lastname);
			holder.etPrimaryMail = (EditText) convertView.findViewById(R.id.ct_primary_edit_Email);
			holder.etPrimaryContact = (EditText) convertView.findViewById(R.id.ct_primary_edit_phone);
			holder.edt_ct_primary_edit_accessType = (TextView) convertView.findViewById(R.id.ct_primary_edit_accessType);
			holder.btnPrimrayAdd = (ImageButton) convertView.findViewById(R.id.ct_primary_button_add);
			holder.toggleOnOff = (ToggleButton) convertView.findViewById(R.id.toggleonoff);

			// design the TextOff
			holder.toggleOnOff.setText("");
			holder.toggleOnOff.setTextOn("");
			holder.toggleOnOff.setTextOff("");

			// Keeps the options text in step with the toggle, including when the edit handler sets
			// the toggle from code.
			holder.toggleOnOff.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// isChecked is true if the switch is in the On position

					if (isChecked) {
						holder.txtView_careTaker_Options_txt.setText(activity.getResources()
								.getString(R.string.caregiver_primary_message));
					} else {
						holder.txtView_careTaker_Options_txt.setText(activity.getResources()
								.getString(R.string.caregiver_secondary_message));
					}
				}
			});
			// On the keyboard's Next action, moves focus from the first-name field to the
			// last-name field with the cursor at the end of its text; returning false for other
			// actions leaves them to the default handling.
			holder.etPrimaryName.setOnEditorActionListener(new OnEditorActionListener() {
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean action = false;

					if (actionId == EditorInfo.IME_ACTION_NEXT) {
						holder.etPrimaryLastName.requestFocus();
						holder.etPrimaryLastName.setSelection(holder.etPrimaryLastName.getText().length());
						action = true;
					}

					return action;
				}
			});
			// Created for each inflated row and run once on the phone field's current text.
			numberFormatPrimary = new PhoneNumberTextWatcher(holder.etPrimaryContact);
			numberFormatPrimary.afterTextChanged(holder.etPrimaryContact.getEditableText());
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CareGiverBean model = PrimaryList.get(pos);

		// fetch id with preferences
		if (PrimaryList.get(pos).iUserID.equalsIgnoreCase(mPreference.getStringValue(activity
				.getString(R.string.pref_userId)))) {
			holder.btnDelete.setVisibility(View.INVISIBLE);
		} else {
			holder.btnDelete.setVisibility(View.VISIBLE);
			holder.layoutAction.setVisibility(View.VISIBLE);
		}
		// state selects which of the two sections shows; after an edit tap, exactly one bean has
		// it set to true.
		if (model.state) {
			holder.LayoutPrimaryCareTaker.setVisibility(View.VISIBLE);
			holder.LayoutDetailView.setVisibility(View.GONE);
		} else {
			holder.LayoutPrimaryCareTaker.setVisibility(View.GONE);
			holder.LayoutDetailView.setVisibility(View.VISIBLE);
		}
		// Any type other than "Primary", ignoring case, gets the secondary background and image.
		if (model.vCareTakerType.equalsIgnoreCase("Primary")) {
			holder.LayoutDetailView.setBackgroundResource(R.drawable.caretaker_background);
			holder.image_semicircle.setBackgroundResource(R.drawable.primary_image);
		} else {
			holder.LayoutDetailView.setBackgroundResource(R.drawable.secondary_caretakers_bg);
			holder.image_semicircle.setBackgroundResource(R.drawable.secondary_image);
		}

		holder.txtName.setText(PrimaryList.get(position).vUserName + " " + PrimaryList.get(position).vLastName);
		holder.txtMail.setText(PrimaryList.get(position).vEmail);
		holder.txtContact.setText(PrimaryList.get(position).vPhone);

		if (PrimaryList.get(position).vCareTakerType.equalsIgnoreCase("Primary")) {
			holder.txtAccessType.setText("Can Access Everything");
		} else {
			holder.txtAccessType.setText("Can Access Assigned Items");
		}
		// Get All Edit TExt data here

		holder.btnPrimrayAdd.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String _StrName = holder.etPrimaryName.getText().toString();
				String _StrLastName = holder.etPrimaryLastName.getText().toString();
				String _StrMail = holder.etPrimaryMail.getText().toString();
				String _StrContact = holder.etPrimaryContact.getText().toString();
				String _StrCareTakerType;

				if (holder.toggleOnOff.isChecked()) {
					_StrCareTakerType = "Primary";
				} else {
					_StrCareTakerType = "Secondary";
				}
				// Checks run in order and the first failure shows its toast; the callback runs
				// only when every check passes.
				if (_StrName.equalsIgnoreCase("") || _StrLastName.equalsIgnoreCase("")
						|| _StrMail.equalsIgnoreCase("") || _StrContact.equalsIgnoreCase("")) {
					Toast.makeText(activity, "Please fill all the fields", Toast.LENGTH_SHORT).show();
				} else {
					if (_StrCareTakerType.equalsIgnoreCase("")) {
						Toast.makeText(activity, "Please select access type for CareTaker", Toast.LENGTH_SHORT).show();
					} else if (_StrName.equalsIgnoreCase("")) {
						Toast.makeText(activity, "Please enter first name.", Toast.LENGTH_SHORT).show();
					} else if (_StrLastName.equalsIgnoreCase("")) {
						Toast.makeText(activity, "Please enter last name.", Toast.LENGTH_SHORT).show();
					} else if (_StrMail.equalsIgnoreCase("")) {
						Toast.makeText(activity, "Please enter Email.", Toast.LENGTH_SHORT).show();
					} else if (_StrContact.equalsIgnoreCase("")) {
						Toast.makeText(activity, "Please enter contact number.", Toast.LENGTH_SHORT).show();
					} else if (_StrContact.length() < 12){
						Toast.makeText(activity, "Please enter a valid phone number.", Toast.LENGTH_SHORT).show();
					} else if (!WHTKUtility.isEmail(_StrMail)) {
						Toast.makeText(activity, "Please enter a valid email address.", Toast.LENGTH_SHORT).show();
					} else {
						editrowcallBack.onAddAction(_StrCareTakerType, _StrName, _StrLastName, _StrMail, _StrContact,
								pos);
					}
				}
			}
		});
		// Delete only reports the row index; the adapter itself does not remove the bean.
		holder.btnDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editcallBack.onEditAction("Delete", pos);
			}
		});

		holder.btnEdit.setOnClickListener(new OnClickListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View v) {
				// The listener is told first, then the adapter updates the beans, fills the form
				// and redraws.
				editcallBack.onEditAction("Edit", pos);
				// Marks only the tapped bean; each other bean's state becomes false, so after the
				// redraw only that row shows LayoutPrimaryCareTaker.
				int i = 0;
				for (CareGiverBean model : PrimaryList) {
					if (pos == i) {
						model.state = true;
					} else {
						model.state = false;
					}
					i++;
				}
				// Next from the last-name field moves to the phone field; this listener is
				// attached only once edit has been tapped on this row view.
				holder.etPrimaryLastName.setOnEditorActionListener(new OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						boolean action = false;
						if (actionId == EditorInfo.IME_ACTION_NEXT) {
							holder.etPrimaryContact.requestFocus();
							action = true;
						}
						return action;
					}
				});
				holder.etPrimaryName.setText(PrimaryList.get(pos).vUserName);
				holder.etPrimaryLastName.setText(PrimaryList.get(pos).vLastName);
				holder.etPrimaryMail.setText(PrimaryList.get(pos).vEmail);
				// The email is shown while editing but cannot be changed, and is greyed to show
				// that.
				holder.etPrimaryMail.setEnabled(false);
				holder.etPrimaryMail.setTextColor(activity.getResources().getColor(R.color.text_gray_dark));
				holder.etPrimaryContact.setText(PrimaryList.get(pos).vPhone);
				// Setting the toggle also fires its change listener, which sets the same options
				// text the lines below set.
				if (PrimaryList.get(pos).vCareTakerType.equalsIgnoreCase("primary")) {
					holder.toggleOnOff.setChecked(true);
					holder.edt_ct_primary_edit_accessType.setText("Can Edit Everything");
					holder.txtView_careTaker_Options_txt.setText(activity.getResources()
							.getString(R.string.caregiver_primary_message));
				}
				else {
					holder.toggleOnOff.setChecked(false);
					holder.edt_ct_primary_edit_accessType.setText("Can Edit Everything");
					holder.txtView_careTaker_Options_txt.setText(activity.getResources()
							.getString(R.string.caregiver_secondary_message));
				}
				// Redraws every row so the new state values take effect.
				notifyDataSetChanged();
			}
		});
		// Disables and dims both buttons when the stored user type is not "Primary".
		if (!isUserPrimary) {
			holder.btnEdit.setClickable(false);
			holder.btnEdit.setFocusable(false);
			holder.btnEdit.setAlpha(0.5f);
			holder.btnDelete.setClickable(false);
			holder.btnDelete.setFocusable(false);
			holder.btnDelete.setAlpha(0.5f);
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so getView skips findViewById for recycled rows.
	 */
	class ViewHolder {
		TextView txtName, txtMail, txtContact, txtAccessType;
		LinearLayout layoutAction;
		ImageButton btnDelete, btnPrimrayAdd;
		RelativeLayout LayoutPrimaryCareTaker, LayoutDetailView;
		ImageButton btnEdit;
		ImageView image_semicircle;
		EditText etPrimaryName, etPrimaryLastName, etPrimaryMail, etPrimaryContact;
		TextView edt_ct_primary_edit_accessType,txtView_careTaker_Options_txt;
		ToggleButton toggleOnOff;
	}

}
