/*
 * Shows one page of a children list: onCreateView reads a ChildrenBean and a page number from the
 * fragment arguments, then inflates one of five layouts, picked by how many children the bean
 * holds. It fills each slot with that child's name, picture and colour through setProfile, and
 * fades each slot out and back in. A stored user type decides whether the edit and delete buttons
 * work. For a primary user, onClick sends each press to the host activity's
 * EditChildrenCallBackListener with the action, this page's number and the slot index. Each
 * picture is loaded through the shared ImageLoader, and one progress bar on the page follows each
 * load.
 */
package com.miriro.whtk.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.miriro.whtk.R;
import com.miriro.whtk.beans.ChildDetailBean;
import com.miriro.whtk.beans.ChildrenBean;
import com.miriro.whtk.customviews.RoundedImageView;
import com.miriro.whtk.util.Preference;

/**
 * One instance per page. onCreateView and the slot methods assign the view fields below, and only
 * as many of each numbered set as the bean has children are looked up; on a two-child page the
 * fields ending in 3 to 5 are not assigned.
 */
public class AddChildrenDetailFragment extends Fragment implements View.OnClickListener {

	/**
	 * Slot n in each numbered set shows child n-1 of the page's list; for example tvChildName3
	 * shows getChildList().get(2).
	 */
	RoundedImageView imageProfile1, imageProfile2, imageProfile3,
			imageProfile4, imageProfile5;
	TextView tvChildName1, tvChildName2, tvChildName3, tvChildName4,
			tvChildName5;
	ImageButton btnedit1, btnedit2, btnedit3, btnedit4, btnedit5;
	ImageButton btndelete1, btndelete2, btndelete3, btndelete4, btndelete5;
	RelativeLayout Layout1, Layout2, Layout3, Layout4, Layout5;

	/**
	 * Built in onCreateView from the current activity, and read only there to fetch the stored
	 * user type.
	 */
	private Preference mPreference;
	/**
	 * Starts false and is only ever set to true, in onCreateView, when the stored user type equals
	 * Primary ignoring case; it decides whether the buttons get listeners or are dimmed.
	 */
	private boolean isUserPrimary;
	/**
	 * The page's children, read from the arguments in onCreateView; every slot method reads its
	 * list from index 0 up.
	 */
	ChildrenBean mainChildModel;
	/**
	 * This page's number, passed back unchanged as the third argument of every onEditAction call.
	 */
	int pos;
	/**
	 * Set in onAttach from the host activity; onClick calls it for every button press.
	 */
	EditChildrenCallBackListener editcallBack;
	String _Imagepath = "";
	String selectedColor = "#EE1F59";

	/**
	 * The shared instance from getInstance; the library expects it to be set up with init before
	 * displayImage is called.
	 */
	ImageLoader imageLoader;
	/**
	 * Caches each picture in memory and on disc, and clears the target view before a load starts,
	 * so while loading it does not keep showing the picture it held before.
	 */
	DisplayImageOptions options;
	/**
	 * Shared by every slot on the page: each slot method looks it up again under progress1, and
	 * each setProfile load shows it when loading starts and hides it on completion.
	 */
	ProgressBar progress;

	public AddChildrenDetailFragment() {
		// The framework re-creates a page through this; onCreateView takes its children back from
		// the arguments.
		this(null, 0);
	}

	/**
	 * mainChildModel and pos are kept in the arguments too, which the framework hands back to a
	 * page it re-creates through the empty constructor.
	 */
	public AddChildrenDetailFragment(ChildrenBean childrenModel, int position) {
		Bundle arguments = new Bundle();
		arguments.putSerializable("mainChildModel", childrenModel);
		arguments.putInt("pos", position);
		setArguments(arguments);
		mainChildModel = childrenModel;
		pos = position;

		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).resetViewBeforeLoading(true).build();

	}

	/**
	 * Implemented by the host activity. SelectedAction is Edit or Delete, tag is EditChild or
	 * DeleteChild, ChildrenPOS receives the page number pos, and PosationPOS receives the 0-based
	 * slot index within the page.
	 */
	public interface EditChildrenCallBackListener {
		void onEditAction(String SelectedAction, String tag,
				int ChildrenPOS, int PosationPOS);
	}

	/**
	 * Casts the host activity to the listener; if the activity does not implement it, the cast
	 * throws, the catch drops the exception and editcallBack keeps its earlier value.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			editcallBack = (EditChildrenCallBackListener) activity;
		} catch (Exception e) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Both values are overwritten on every call, so what this page shows always comes from its
		// arguments.
		mainChildModel = (ChildrenBean) getArguments().getSerializable("mainChildModel");
		pos = getArguments().getInt("pos");
		mPreference = new Preference(getActivity());
		// The user type is stored under the key held in the pref_userType string resource; any
		// value other than Primary, in any letter case, leaves the buttons disabled below.
		if (mPreference.getStringValue(getString(R.string.pref_userType))
				.equalsIgnoreCase("Primary")) {
			isUserPrimary = true;
		}

		// Stays null when the bean is null or its list size is anything other than 1 to 5, and
		// then null is returned, so the page has no view of its own.
		View view = null;
		if (mainChildModel != null) {

			// Each branch, for one to five children, takes the same steps: inflate the layout with
			// that many slots, look up its edit and delete buttons, fill the slots, then either
			// dim and disable the buttons or make this fragment their click listener. For example,
			// a list of three children inflates add_children_fragment_3 and wires buttons 1 to 3.
			if (mainChildModel.getChildList().size() == 1) {
				view = inflater.inflate(R.layout.add_children_fragment_1,
						container, false);
				btnedit1 = (ImageButton) view
						.findViewById(R.id.button_edit_child_detail_1);
				btndelete1 = (ImageButton) view
						.findViewById(R.id.button_delete_child_1);
				// Must run before the block below, since it assigns the imageProfile fields that
				// the non-primary branch dims.
				SingleChild(view, 0);
				// For a user who is not primary, the buttons are drawn at half opacity, made
				// neither clickable nor focusable and given no listener, so onClick never receives
				// them; the picture is dimmed to match.
				if (!isUserPrimary) {
					btnedit1.setAlpha(.5f);
					btnedit1.setClickable(false);
					btnedit1.setFocusable(false);
					btndelete1.setAlpha(.5f);
					btndelete1.setClickable(false);
					btndelete1.setFocusable(false);
					imageProfile1.setAlpha(.5f);
				} else {
					// Setting the fragment as listener also makes the buttons clickable; onClick
					// tells them apart by view id.
					btnedit1.setOnClickListener(this);
					btndelete1.setOnClickListener(this);
				}
			} else if (mainChildModel.getChildList().size() == 2) {
				view = inflater.inflate(R.layout.add_children_fragment_2,
						container, false);
				btnedit1 = (ImageButton) view
						.findViewById(R.id.button_edit_child_detail_1);
				btnedit2 = (ImageButton) view
						.findViewById(R.id.button_edit_child_detail_2);
				btndelete1 = (ImageButton) view
						.findViewById(R.id.button_delete_child_1);
				btndelete2 = (ImageButton) view
						.findViewById(R.id.button_delete_child_2);
				TwoChild(view, 0);
				if (!isUserPrimary) {
					
					btnedit1.setAlpha(.5f);
					btnedit1.setClickable(false);
					btnedit1.setFocusable(false);
					btndelete1.setAlpha(.5f);
					btndelete1.setClickable(false);
					btndelete1.setFocusable(false);

					btnedit2.setAlpha(.5f);
					btnedit2.setClickable(false);
					btnedit2.setFocusable(false);
					btndelete2.setAlpha(.5f);
					btndelete2.setClickable(false);
					btndelete2.setFocusable(false);

					imageProfile1.setAlpha(.5f);
					imageProfile2.setAlpha(.5f);

				} else {
					btnedit1.setOnClickListener(this);
					btnedit2.setOnClickListener(this);
					btndelete1.setOnClickListener(this);
					btndelete2.setOnClickListener(this);
				}

			} else if (mainChildModel.getChildList().size() == 3) {
				view = inflater.inflate(R.layout.add_children_fragment_3,
						container, false);
				btnedit1 = (ImageButton) view
						.findViewById(R.id.button_edit_child_detail_1);
				btnedit2 = (ImageButton) view
						.findViewById(R.id.button_edit_child_detail_2);
				btnedit3 = (ImageButton) view
						.findViewById(R.id.button_edit_child_detail_3);
				btndelete1 = (ImageButton) view
						.findViewById(R.id.button_delete_child_1);
				btndelete2 = (ImageButton) view
						.findViewById(R.id.button_delete_child_2);
				btndelete3 = (ImageButton) view
						.findViewById(R.id.button_delete_child_3);
				ThreeChild(view, 0);
				if (!isUserPrimary) {
					btnedit1.setAlpha(.5f);
					btnedit1.setClickable(false);
					btnedit1.setFocusable(false);
					btndelete1.setAlpha(.5f);
					btndelete1.setClickable(false);
					btndelete1.setFocusable(false);

					btnedit2.setAlpha(.5f);
					btnedit2.setClickable(false);
					btnedit2.setFocusable(false);
					btndelete2.setAlpha(.5f);
					btndelete2.setClickable(false);
					btndelete2.setFocusable(false);
					btnedit3.setAlpha(.5f);
					btnedit3.setClickable(false);
					btnedit3.setFocusable(false);
					btndelete3.setAlpha(.5f);
					btndelete3.setClickable(false);
					btndelete3.setFocusable(false);
					

					imageProfile1.setAlpha(.5f);
					imageProfile2.setAlpha(.5f);
					imageProfile3.setAlpha(.5f);

				} else {
					btnedit1.setOnClickListener(this);
					btnedit2.setOnClickListener(this);
					btnedit3.setOnClickListener(this);
					btndelete1.setOnClickListener(this);
					btndelete2.setOnClickListener(this);
					btndelete3.setOnClickListener(this);
				}

			} else if (mainChildModel.getChildList().size() == 4) {
				view = inflater.inflate(R.layout.add_children_fragment_4,
						container, false);
				btnedit1 = (ImageButton) view
						.findViewById(R.id.button_edit_child_detail_1);
				btnedit2 = (ImageButton) view
						.findViewById(R.id.button_edit_child_detail_2);
				btnedit3 = (ImageButton) view
						.findViewById(R.id.button_edit_child_detail_3);
				btnedit4 = (ImageButton) view
						.findViewById(R.id.button_edit_child_detail_4);
				btndelete1 = (ImageButton) view
						.findViewById(R.id.button_delete_child_1);
				btndelete2 = (ImageButton) view
						.findViewById(R.id.button_delete_child_2);
				btndelete3 = (ImageButton) view
						.findViewById(R.id.button_delete_child_3);
				btndelete4 = (ImageButton) view
						.findViewById(R.id.button_delete_child_4);
				FourChild(view, 0);
				if (!isUserPrimary) {
					btnedit1.setAlpha(.5f);
					btnedit1.setClickable(false);
					btnedit1.setFocusable(false);
					btndelete1.setAlpha(.5f);
					btndelete1.setClickable(false);
					btndelete1.setFocusable(false);
					btnedit2.setAlpha(.5f);
					btnedit2.setClickable(false);
					btnedit2.setFocusable(false);
					btndelete2.setAlpha(.5f);
					btndelete2.setClickable(false);
					btndelete2.setFocusable(false);
					btnedit3.setAlpha(.5f);
					btnedit3.setClickable(false);
					btnedit3.setFocusable(false);
					btndelete3.setAlpha(.5f);
					btndelete3.setClickable(false);
					btndelete3.setFocusable(false);
					btnedit4.setAlpha(.5f);
					btnedit4.setClickable(false);
					btnedit4.setFocusable(false);
					btndelete4.setAlpha(.5f);
					btndelete4.setClickable(false);
					btndelete4.setFocusable(false);

					imageProfile1.setAlpha(.5f);
					imageProfile2.setAlpha(.5f);
					imageProfile3.setAlpha(.5f);
					imageProfile4.setAlpha(.5f);
				} else {
					btnedit1.setOnClickListener(this);
					btnedit2.setOnClickListener(this);
					btnedit3.setOnClickListener(this);
					btnedit4.setOnClickListener(this);
					btndelete1.setOnClickListener(this);
					btndelete2.setOnClickListener(this);
					btndelete3.setOnClickListener(this);
					btndelete4.setOnClickListener(this);
				}

			} else if (mainChildModel.getChildList().size() == 5) {
				view = inflater.inflate(R.layout.add_children_fragment_5,
						container, false);
				btnedit1 = (ImageButton) view
						.findViewById(R.id.button_edit_child_detail_1);
				btnedit2 = (ImageButton) view
						.findViewById(R.id.button_edit_child_detail_2);
				btnedit3 = (ImageButton) view
						.findViewById(R.id.button_edit_child_detail_3);
				btnedit4 = (ImageButton) view
						.findViewById(R.id.button_edit_child_detail_4);
				btnedit5 = (ImageButton) view
						.findViewById(R.id.button_edit_child_detail_5);
				btndelete1 = (ImageButton) view
						.findViewById(R.id.button_delete_child_1);
				btndelete2 = (ImageButton) view
						.findViewById(R.id.button_delete_child_2);
				btndelete3 = (ImageButton) view
						.findViewById(R.id.button_delete_child_3);
				btndelete4 = (ImageButton) view
						.findViewById(R.id.button_delete_child_4);
				btndelete5 = (ImageButton) view
						.findViewById(R.id.button_delete_child_5);

				FiveChild(view, 0);
				if (!isUserPrimary) {
					btnedit1.setAlpha(.5f);
					btnedit1.setClickable(false);
					btnedit1.setFocusable(false);
					btndelete1.setAlpha(.5f);
					btndelete1.setClickable(false);
					btndelete1.setFocusable(false);
					btnedit2.setAlpha(.5f);
					btnedit2.setClickable(false);
					btnedit2.setFocusable(false);
					btndelete2.setAlpha(.5f);
					btndelete2.setClickable(false);
					btndelete2.setFocusable(false);
					btnedit3.setAlpha(.5f);
					btnedit3.setClickable(false);
					btnedit3.setFocusable(false);
					btndelete3.setAlpha(.5f);
					btndelete3.setClickable(false);
					btndelete3.setFocusable(false);
					btnedit4.setAlpha(.5f);
					btnedit4.setClickable(false);
					btnedit4.setFocusable(false);
					btndelete4.setAlpha(.5f);
					btndelete4.setClickable(false);
					btndelete4.setFocusable(false);
					btnedit5.setAlpha(.5f);
					btnedit5.setClickable(false);
					btnedit5.setFocusable(false);
					btndelete5.setAlpha(.5f);
					btndelete5.setClickable(false);
					btndelete5.setFocusable(false);

					imageProfile1.setAlpha(.5f);
					imageProfile2.setAlpha(.5f);
					imageProfile3.setAlpha(.5f);
					imageProfile4.setAlpha(.5f);
					imageProfile5.setAlpha(.5f);
				} else {
					btnedit1.setOnClickListener(this);
					btnedit2.setOnClickListener(this);
					btnedit3.setOnClickListener(this);
					btnedit4.setOnClickListener(this);
					btnedit5.setOnClickListener(this);
					btndelete1.setOnClickListener(this);
					btndelete2.setOnClickListener(this);
					btndelete3.setOnClickListener(this);
					btndelete4.setOnClickListener(this);
					btndelete5.setOnClickListener(this);
				}

			}
		}

		return view;

	}

	@Override
	public void onClick(View v) {
		// Each case plays the zoom_out animation on the pressed button, then reports the action at
		// once, without waiting for the animation to end. For example, on the page with pos 2,
		// pressing the third slot's delete button calls onEditAction with Delete, DeleteChild, 2
		// and 2. Ids of other views fall to the default and do nothing.
		switch (v.getId()) {
		case R.id.button_edit_child_detail_1:
			// A fresh animation is loaded from the zoom_out resource on every press.
			btnedit1.startAnimation(AnimationUtils.loadAnimation(getActivity(),
					R.anim.zoom_out));
			// The last argument is the slot index, 0 for the first slot; each later pair of cases
			// raises it by one, up to 4 for the fifth slot.
			editcallBack.onEditAction("Edit", "EditChild", pos, 0);
			break;
		case R.id.button_delete_child_1:
			btndelete1.startAnimation(AnimationUtils.loadAnimation(getActivity(),
					R.anim.zoom_out));
			editcallBack.onEditAction("Delete", "DeleteChild", pos, 0);
			break;
		case R.id.button_edit_child_detail_2:
			btnedit2.startAnimation(AnimationUtils.loadAnimation(getActivity(),
					R.anim.zoom_out));
			editcallBack.onEditAction("Edit", "EditChild", pos, 1);
			break;
		case R.id.button_delete_child_2:
			btndelete2.startAnimation(AnimationUtils.loadAnimation(getActivity(),
					R.anim.zoom_out));
			editcallBack.onEditAction("Delete", "DeleteChild", pos, 1);
			break;
		case R.id.button_edit_child_detail_3:
			btnedit3.startAnimation(AnimationUtils.loadAnimation(getActivity(),
					R.anim.zoom_out));
			editcallBack.onEditAction("Edit", "EditChild", pos, 2);
			break;
		case R.id.button_delete_child_3:
			btndelete3.startAnimation(AnimationUtils.loadAnimation(getActivity(),
					R.anim.zoom_out));
			editcallBack.onEditAction("Delete", "DeleteChild", pos, 2);
			break;
		case R.id.button_edit_child_detail_4:
			btnedit4.startAnimation(AnimationUtils.loadAnimation(getActivity(),
					R.anim.zoom_out));
			editcallBack.onEditAction("Edit", "EditChild", pos, 3);
			break;
		case R.id.button_delete_child_4:
			btndelete4.startAnimation(AnimationUtils.loadAnimation(getActivity(),
					R.anim.zoom_out));
			editcallBack.onEditAction("Delete", "DeleteChild", pos, 3);
			break;
		case R.id.button_edit_child_detail_5:
			btnedit5.startAnimation(AnimationUtils.loadAnimation(getActivity(),
					R.anim.zoom_out));
			editcallBack.onEditAction("Edit", "EditChild", pos, 4);
			break;
		case R.id.button_delete_child_5:
			btndelete5.startAnimation(AnimationUtils.loadAnimation(getActivity(),
					R.anim.zoom_out));
			editcallBack.onEditAction("Delete", "DeleteChild", pos, 4);
			break;
			
		default:
			break;
		}
		
	}

	/**
	 * Fills the one slot of the one-child layout from child 0: black name text, the child's name,
	 * then the picture and colour through setProfile, and finally a blink of the slot's layout.
	 */
	public void SingleChild(View view, int position) {
		imageProfile1 = (RoundedImageView) view
				.findViewById(R.id.imageview_profile_pic_1);
		tvChildName1 = (TextView) view.findViewById(R.id.textview_child_name_1);
		tvChildName1.setTextColor(getResources().getColor(R.color.black));
		// Looked up before setProfile is called, because the load listener shows this bar as soon
		// as the load starts.
		progress=(ProgressBar)view.findViewById(R.id.progress1);
		Layout1 = (RelativeLayout) view.findViewById(R.id.layout_profile_1);

		tvChildName1.setText(mainChildModel.getChildList().get(0).strName);

		setProfile(imageProfile1, tvChildName1,
				mainChildModel.getChildList().get(0).StrImagePath,
				mainChildModel.getChildList().get(0).strColor);

		// Starts the two-second fade out and back in on this slot's layout.
		BlinkAnim(Layout1);
	}

	/**
	 * Same steps as SingleChild for two slots, with slot n taking child n-1; both loads show and
	 * hide the one progress bar looked up under progress1.
	 */
	public void TwoChild(View view, int position) {
		imageProfile1 = (RoundedImageView) view
				.findViewById(R.id.imageview_profile_pic_1);
		imageProfile2 = (RoundedImageView) view
				.findViewById(R.id.imageview_profile_pic_2);
		tvChildName1 = (TextView) view.findViewById(R.id.textview_child_name_1);
		tvChildName2 = (TextView) view.findViewById(R.id.textview_child_name_2);
		tvChildName1.setTextColor(getResources().getColor(R.color.black));
		tvChildName2.setTextColor(getResources().getColor(R.color.black));
		Layout1 = (RelativeLayout) view.findViewById(R.id.layout_profile_1);
		Layout2 = (RelativeLayout) view.findViewById(R.id.layout_profile_2);
		progress=(ProgressBar)view.findViewById(R.id.progress1);
		tvChildName1.setText(mainChildModel.getChildList().get(0).strName);
		tvChildName2.setText(mainChildModel.getChildList().get(1).strName);

		setProfile(imageProfile1, tvChildName1,
				mainChildModel.getChildList().get(0).StrImagePath,
				mainChildModel.getChildList().get(0).strColor);
		setProfile(imageProfile2, tvChildName2,
				mainChildModel.getChildList().get(1).StrImagePath,
				mainChildModel.getChildList().get(1).strColor);

		BlinkAnim(Layout1);
		BlinkAnim(Layout2);
	}

	/**
	 * Same steps as SingleChild for three slots, with slot n taking child n-1 and all three loads
	 * driving the one progress bar.
	 */
	public void ThreeChild(View view, int position) {
		imageProfile1 = (RoundedImageView) view
				.findViewById(R.id.imageview_profile_pic_1);
		imageProfile2 = (RoundedImageView) view
				.findViewById(R.id.imageview_profile_pic_2);
		imageProfile3 = (RoundedImageView) view
				.findViewById(R.id.imageview_profile_pic_3);

		tvChildName1 = (TextView) view.findViewById(R.id.textview_child_name_1);
		tvChildName2 = (TextView) view.findViewById(R.id.textview_child_name_2);
		tvChildName3 = (TextView) view.findViewById(R.id.textview_child_name_3);

		tvChildName1.setTextColor(getResources().getColor(R.color.black));
		tvChildName2.setTextColor(getResources().getColor(R.color.black));
		tvChildName3.setTextColor(getResources().getColor(R.color.black));

		Layout1 = (RelativeLayout) view.findViewById(R.id.layout_profile_1);
		Layout2 = (RelativeLayout) view.findViewById(R.id.layout_profile_2);
		Layout3 = (RelativeLayout) view.findViewById(R.id.layout_profile_3);
		progress=(ProgressBar)view.findViewById(R.id.progress1);
		tvChildName1.setText(mainChildModel.getChildList().get(0).strName);
		tvChildName2.setText(mainChildModel.getChildList().get(1).strName);
		tvChildName3.setText(mainChildModel.getChildList().get(2).strName);

		setProfile(imageProfile1, tvChildName1,
				mainChildModel.getChildList().get(0).StrImagePath,
				mainChildModel.getChildList().get(0).strColor);
		setProfile(imageProfile2, tvChildName2,
				mainChildModel.getChildList().get(1).StrImagePath,
				mainChildModel.getChildList().get(1).strColor);
		setProfile(imageProfile3, tvChildName3,
				mainChildModel.getChildList().get(2).StrImagePath,
				mainChildModel.getChildList().get(2).strColor);

		BlinkAnim(Layout1);
		BlinkAnim(Layout2);
		BlinkAnim(Layout3);
	}

	/**
	 * Same steps as SingleChild for four slots, with slot n taking child n-1 and every load
	 * driving the one progress bar.
	 */
	public void FourChild(View view, int position) {
		imageProfile1 = (RoundedImageView) view
				.findViewById(R.id.imageview_profile_pic_1);
		imageProfile2 = (RoundedImageView) view
				.findViewById(R.id.imageview_profile_pic_2);
		imageProfile3 = (RoundedImageView) view
				.findViewById(R.id.imageview_profile_pic_3);
		imageProfile4 = (RoundedImageView) view
				.findViewById(R.id.imageview_profile_pic_4);

		tvChildName1 = (TextView) view.findViewById(R.id.textview_child_name_1);
		tvChildName2 = (TextView) view.findViewById(R.id.textview_child_name_2);
		tvChildName3 = (TextView) view.findViewById(R.id.textview_child_name_3);
		tvChildName4 = (TextView) view.findViewById(R.id.textview_child_name_4);

		tvChildName1.setTextColor(getResources().getColor(R.color.black));
		tvChildName2.setTextColor(getResources().getColor(R.color.black));
		tvChildName3.setTextColor(getResources().getColor(R.color.black));
		tvChildName4.setTextColor(getResources().getColor(R.color.black));

		Layout1 = (RelativeLayout) view.findViewById(R.id.layout_profile_1);
		Layout2 = (RelativeLayout) view.findViewById(R.id.layout_profile_2);
		Layout3 = (RelativeLayout) view.findViewById(R.id.layout_profile_3);
		Layout4 = (RelativeLayout) view.findViewById(R.id.layout_profile_4);
		progress=(ProgressBar)view.findViewById(R.id.progress1);
		tvChildName1.setText(mainChildModel.getChildList().get(0).strName);
		tvChildName2.setText(mainChildModel.getChildList().get(1).strName);
		tvChildName3.setText(mainChildModel.getChildList().get(2).strName);
		tvChildName4.setText(mainChildModel.getChildList().get(3).strName);

		setProfile(imageProfile1, tvChildName1,
				mainChildModel.getChildList().get(0).StrImagePath,
				mainChildModel.getChildList().get(0).strColor);
		setProfile(imageProfile2, tvChildName2,
				mainChildModel.getChildList().get(1).StrImagePath,
				mainChildModel.getChildList().get(1).strColor);
		setProfile(imageProfile3, tvChildName3,
				mainChildModel.getChildList().get(2).StrImagePath,
				mainChildModel.getChildList().get(2).strColor);
		setProfile(imageProfile4, tvChildName4,
				mainChildModel.getChildList().get(3).StrImagePath,
				mainChildModel.getChildList().get(3).strColor);

		BlinkAnim(Layout1);
		BlinkAnim(Layout2);
		BlinkAnim(Layout3);
		BlinkAnim(Layout4);
	}

	/**
	 * Same steps as SingleChild for five slots, with slot n taking child n-1; here the list must
	 * hold at least five children, which onCreateView only passes on when its size is exactly 5.
	 */
	public void FiveChild(View view, int position) {
		imageProfile1 = (RoundedImageView) view
				.findViewById(R.id.imageview_profile_pic_1);
		imageProfile2 = (RoundedImageView) view
				.findViewById(R.id.imageview_profile_pic_2);
		imageProfile3 = (RoundedImageView) view
				.findViewById(R.id.imageview_profile_pic_3);
		imageProfile4 = (RoundedImageView) view
				.findViewById(R.id.imageview_profile_pic_4);
		imageProfile5 = (RoundedImageView) view
				.findViewById(R.id.imageview_profile_pic_5);

		tvChildName1 = (TextView) view.findViewById(R.id.textview_child_name_1);
		tvChildName2 = (TextView) view.findViewById(R.id.textview_child_name_2);
		tvChildName3 = (TextView) view.findViewById(R.id.textview_child_name_3);
		tvChildName4 = (TextView) view.findViewById(R.id.textview_child_name_4);
		tvChildName5 = (TextView) view.findViewById(R.id.textview_child_name_5);

		tvChildName1.setTextColor(getResources().getColor(R.color.black));
		tvChildName2.setTextColor(getResources().getColor(R.color.black));
		tvChildName3.setTextColor(getResources().getColor(R.color.black));
		tvChildName4.setTextColor(getResources().getColor(R.color.black));
		tvChildName5.setTextColor(getResources().getColor(R.color.black));

		Layout1 = (RelativeLayout) view.findViewById(R.id.layout_profile_1);
		Layout2 = (RelativeLayout) view.findViewById(R.id.layout_profile_2);
		Layout3 = (RelativeLayout) view.findViewById(R.id.layout_profile_3);
		Layout4 = (RelativeLayout) view.findViewById(R.id.layout_profile_4);
		Layout5 = (RelativeLayout) view.findViewById(R.id.layout_profile_5);
		progress=(ProgressBar)view.findViewById(R.id.progress1);
		tvChildName1.setText(mainChildModel.getChildList().get(0).strName);
		tvChildName2.setText(mainChildModel.getChildList().get(1).strName);
		tvChildName3.setText(mainChildModel.getChildList().get(2).strName);
		tvChildName4.setText(mainChildModel.getChildList().get(3).strName);
		tvChildName5.setText(mainChildModel.getChildList().get(4).strName);

		setProfile(imageProfile1, tvChildName1,
				mainChildModel.getChildList().get(0).StrImagePath,
				mainChildModel.getChildList().get(0).strColor);
		setProfile(imageProfile2, tvChildName2,
				mainChildModel.getChildList().get(1).StrImagePath,
				mainChildModel.getChildList().get(1).strColor);
		setProfile(imageProfile3, tvChildName3,
				mainChildModel.getChildList().get(2).StrImagePath,
				mainChildModel.getChildList().get(2).strColor);
		setProfile(imageProfile4, tvChildName4,
				mainChildModel.getChildList().get(3).StrImagePath,
				mainChildModel.getChildList().get(3).strColor);
		setProfile(imageProfile5, tvChildName5,
				mainChildModel.getChildList().get(4).StrImagePath,
				mainChildModel.getChildList().get(4).strColor);

		BlinkAnim(Layout1);
		BlinkAnim(Layout2);
		BlinkAnim(Layout3);
		BlinkAnim(Layout4);
		BlinkAnim(Layout5);
	}

	/**
	 * Fades the given layout from fully visible to invisible and back, using a new animation
	 * object for each call.
	 */
	public void BlinkAnim(RelativeLayout view) {

		Animation animation = new AlphaAnimation(1.0f, 0.0f); // Change alpha
																// from fully
																// visible to
																// invisible
		animation.setDuration(1000); // duration - one second
		animation.setInterpolator(new LinearInterpolator()); // do not alter
																// animation
																// rate
		animation.setRepeatCount(1); // Repeat animation once
		// With REVERSE mode and one repeat, the animation plays twice, the second time backwards:
		// alpha goes from 1 to 0 in the first second and from 0 to 1 in the next, so the layout
		// ends fully visible after two seconds.
		animation.setRepeatMode(Animation.REVERSE);
		view.startAnimation(animation);

	}

	/**
	 * Starts a load of path into image and, without waiting for it, styles the name tag tv with
	 * the same colour. color is a string that Color.parseColor reads, in the form of #EE1F59; the
	 * load listener also uses it for the picture's border.
	 */
	public void setProfile(final RoundedImageView image, TextView tv,
			String path, final String color) {

		// When the picture is already in the memory cache, the library can call onLoadingStarted
		// and onLoadingComplete before displayImage returns; otherwise onLoadingComplete runs once
		// the load finishes.
		imageLoader.displayImage(path, image, options,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// Shows the page's shared bar while this picture loads; onLoadingComplete
						// hides it.
						progress.setVisibility(View.VISIBLE);

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// The view handed to the listener is cast back to RoundedImageView to
						// reach its corner, border and oval setters. Corner radius and border
						// width come from dimension resources in pixels, and the border takes the
						// child's colour.
						try {
							((RoundedImageView) view)
									.setScaleType(ImageView.ScaleType.CENTER_CROP);
							((RoundedImageView) view)
									.setCornerRadius(getResources()
											.getDimensionPixelSize(
													R.dimen.border_radius_medium));
							((RoundedImageView) view)
									.setBorderWidth(getResources()
											.getDimensionPixelSize(
													R.dimen.border_width_medium));
							((RoundedImageView) view).setBorderColor(Color
									.parseColor(color));
							// A null bitmap falls back to the profile_bg drawable, so the slot
							// still shows a framed picture.
							if (loadedImage != null) {
								((RoundedImageView) view)
										.setImageBitmap(loadedImage);
							} else {
								Bitmap bmp = BitmapFactory.decodeResource(
										getResources(), R.drawable.profile_bg);
								((RoundedImageView) view)
										.setImageBitmap(bmp);
							}
							((RoundedImageView) view).setOval(false);
							// Hidden only after the picture and its styling are set.
							progress.setVisibility(View.GONE);
						}

						catch (Exception e) {
							// An exception from any step above, such as parseColor rejecting the
							// colour string, is printed here, and the remaining steps of the
							// block, hiding the bar among them, do not run.
							e.printStackTrace();
						}

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				}, new ImageLoadingProgressListener() {

					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {

					}
				});

		// The background has to be set before the cast on the next line, which requires this
		// resource to be a shape drawable (GradientDrawable). mutate() gives this tag a drawable of
		// its own; the ones made from the resource share their colour.
		tv.setBackgroundResource(R.drawable.rounded_border_transparent_name_bg);
		GradientDrawable drawable = (GradientDrawable) tv.getBackground().mutate();
		// Unlike the border colour in the listener, this parseColor call has no try around it, so
		// a colour string it rejects throws out of setProfile into the slot method that called it.
		drawable.setColor(Color.parseColor(color));
		// Set after the background, since setting a background can replace the view's padding with
		// the drawable's own. The values are raw pixels, 40 left and right and 10 top and bottom,
		// at any screen density.
		tv.setPadding(40, 10, 40, 10);
	}

}
