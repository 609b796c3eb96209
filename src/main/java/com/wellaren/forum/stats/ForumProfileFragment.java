/*
 * Shows one forum user's profile as a single list card. A LoadProfileTask fetches the profile,
 * first signing in when no user name or id was passed. Its onPostExecute turns each field that is
 * present into a label/value row and either installs the card or shows the empty view.
 * onActivityCreated reads the module id and the optional user from the arguments, hides both views
 * and starts the first load. The refresh menu item and an activity result with request code 111
 * start later loads. Layouts, child rows and header colors follow PrimaryBgColor, where exactly
 * "DARK" picks the dark variants. A submitted search query opens ForumSearchActivity.
 */
package com.wellaren.forum.stats;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.web.BaseFragment;
import com.wellaren.common.ColorUtils;
import com.wellaren.helper.DateFormatter;
import com.wellaren.common.ErrorLogger;
import com.wellaren.manager.ForumDataStore.ServiceResult;
import com.wellaren.model.ProfileRow;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.model.forum.UserProfile;
import com.wellaren.util.BackgroundTask;
import com.coupons.coupons_finder.R;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * Implements the search view listeners so that a submitted query opens the forum search for this
 * module.
 */
public final class ForumProfileFragment extends BaseFragment implements
		SearchView.OnCloseListener, SearchView.OnQueryTextListener {
	protected ApplicationContext appContext;
	protected long moduleId;
	private ForumModule forumModule;
	/**
	 * Most recently started load; the refresh item reads its status so that a second refresh is
	 * ignored while this one is still running.
	 */
	private LoadProfileTask loadTask;
	/**
	 * Assigned only after a successful load that returns data; ProfileStatsCard.initCardHeader
	 * reads it for the title and avatar, so it must be set before the card is built.
	 */
	private UserProfile profile;
	private CardViewNative statsCard;
	private TextView emptyView;
	/**
	 * userName and userId stay null when the arguments lack them, and loadProfile then signs in
	 * and shows the signed-in user instead.
	 */
	private String userName;
	private String userId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this flag onCreateOptionsMenu is never called and the refresh item does not
		// appear.
		setHasOptionsMenu(true);

		// The application object must be ApplicationContext or this cast throws; every later step
		// reads the config manager and the forum store through it.
		this.appContext = (ApplicationContext) this.getActivity()
				.getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Any value other than exactly "DARK" gets the light layout; the layout is inflated
		// without a parent.
		if (appContext.configManager.appConfig.PrimaryBgColor.equals("DARK")) {
			return inflater.inflate(R.layout.forum_profile_dark, null);
		} else {
			return inflater.inflate(R.layout.forum_profile_light, null);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle bundle = getArguments();
		// Bundle.getLong returns 0 when the key is missing, so a missing id looks up module 0.
		this.moduleId = bundle.getLong("ARG_MODULE_ID");
		if (bundle.containsKey("ARG_USER_NAME")) {
			this.userName = bundle.getString("ARG_USER_NAME");
		}
		if (bundle.containsKey("ARG_USER_ID")) {
			this.userId = bundle.getString("ARG_USER_ID");
		}

		// Fetched before the load starts because loadProfile reads the module's config and current
		// user.
		forumModule = appContext.forumStore.getModule(moduleId);

		statsCard = (CardViewNative) getActivity().findViewById(
				R.id.card_profile_stats);
		// Both views start hidden; onPostExecute makes at most one of them visible once the result
		// arrives.
		statsCard.setVisibility(View.GONE);

		emptyView = (TextView) getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);

		loadTask = new LoadProfileTask();
		loadTask.execute(new Void[0]);
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.forum_profile_option_menu, menu);

		try {
			MenuItem refreshMenuItem = menu.findItem(R.id.menu_refresh);
			// Picks the refresh icon that contrasts with the action bar color; a color string
			// parseColor cannot read throws, and that is logged, leaving the icon as inflated.
			if (ColorUtils.getContrastColor(Color
					.parseColor((appContext.configManager.appConfig.ActionBarBgColor))) == Color.WHITE) {
				refreshMenuItem.setIcon(R.drawable.ic_refresh_white_24dp);
			} else {
				refreshMenuItem.setIcon(R.drawable.ic_refresh_black_24dp);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// A new load starts only when none has run yet or the last one has finished.
			if (loadTask == null
					|| loadTask.status == BackgroundTask.Status.FINISHED) {
				loadTask = new LoadProfileTask();
				loadTask.execute(new Void[0]);
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 111 reloads the profile whatever the result code is.
		if (requestCode == 111) {
			loadTask = new LoadProfileTask();
			loadTask.execute(new Void[0]);
		}
	}

	/**
	 * doInBackground returns loadProfile's result and onPostExecute receives it; onPreExecute
	 * shows the progress bar and onPostExecute fades it out.
	 */
	private class LoadProfileTask extends BackgroundTask {

		@Override
		protected Object doInBackground() {
			return loadProfile();
		}

		@Override
		protected void onPostExecute(Object o) {
			// Null here means loadProfile caught an exception or found no user to show; both fall
			// into the failure branch below.
			ServiceResult<UserProfile> result = (ServiceResult<UserProfile>) o;

			// Skipped when the fragment is detached, since getString and getActivity need an
			// attached fragment.
			if (isAdded()) {
				if (result != null && result.success && result.data != null) {
					profile = result.data;
					List<ProfileRow> profileRowList = new ArrayList<ProfileRow>();
					// Rows are built in a fixed order: online, last activity, register date, then
					// post, following and follower counts, then custom fields; each fixed field is
					// added only when it is non-null. For example, a profile with only postCount
					// 42 and one complete custom field gives two rows.
					if (profile.online != null) {
						ProfileRow profileRow = new ProfileRow();
						profileRow.label = getString(R.string.online);
						profileRow.value = (profile.online ? getString(R.string.yes)
								: getString(R.string.no));
						profileRowList.add(profileRow);
					}
					if (profile.lastActivity != null) {
						ProfileRow profileRow = new ProfileRow();
						profileRow.label = getString(R.string.last_activity);
						// Dates are formatted in the device's default time zone.
						profileRow.value = DateFormatter.formatDateTime(appContext,
								profile.lastActivity, TimeZone.getDefault());
						profileRowList.add(profileRow);
					}
					if (profile.registerDate != null) {
						ProfileRow profileRow = new ProfileRow();
						profileRow.label = getString(R.string.register_on);
						profileRow.value = DateFormatter.formatDateTime(appContext,
								profile.registerDate, TimeZone.getDefault());
						profileRowList.add(profileRow);
					}
					if (profile.postCount != null) {
						ProfileRow profileRow = new ProfileRow();
						profileRow.label = getString(R.string.post_count);
						profileRow.value = profile.postCount.toString();
						profileRowList.add(profileRow);
					}
					if (profile.followingCount != null) {
						ProfileRow profileRow = new ProfileRow();
						profileRow.label = getString(R.string.following_count);
						profileRow.value = profile.followingCount.toString();
						profileRowList.add(profileRow);
					}
					if (profile.followerCount != null) {
						ProfileRow profileRow = new ProfileRow();
						profileRow.label = getString(R.string.follower_count);
						profileRow.value = profile.followerCount.toString();
						profileRowList.add(profileRow);
					}
					if (profile.customFields != null) {
						for (Iterator iterator = profile.customFields.iterator(); iterator
								.hasNext();) {
							ProfileRow customField = (ProfileRow) iterator.next();
							// A custom field with an empty or null label or value is dropped; the
							// rest are copied into new rows.
							if (TextUtils.isEmpty(customField.label)
									|| TextUtils.isEmpty(customField.value)) {
								continue;
							}
							ProfileRow profileRow = new ProfileRow();
							profileRow.label = customField.label;
							profileRow.value = customField.value;
							profileRowList.add(profileRow);
						}
					}

					// A successful load that produces no rows still shows the empty view.
					if (profileRowList.size() > 0) {
						ProfileStatsCard card = new ProfileStatsCard(appContext);
						card.rowData = profileRowList;

						// rowData is assigned before init because initChildren reads it.
						card.init();

						// The first load sets the card. Later loads hand the new card to
						// statsCard.replaceCard() instead.
						if (statsCard.getCard() == null) {
							statsCard.setCard(card);
						} else {
							statsCard.replaceCard(card);
						}

						statsCard.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
					} else {
						statsCard.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				} else {
					// Failure path: the card is hidden even if an earlier load had filled it.
					statsCard.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);

					// The toast appears only for a non-empty error message; a null result shows
					// the empty view silently.
					if (result != null && result.errorMessage != null
							&& result.errorMessage.length() > 0) {
						Toast.makeText(getActivity(), result.errorMessage, Toast.LENGTH_LONG)
								.show();
					}
				}

				try {
					// The progress bar fades out and HideProgressListener sets it to GONE when the
					// fade ends; any failure here is logged so the shown result stays.
					if (getView() != null) {
						ProgressBar progress = (ProgressBar) getView()
								.findViewById(R.id.progress);

						// hide with anim
						Animation anim = AnimationUtils.loadAnimation(
								getActivity(), R.anim.fade_out_fast);
						anim.setAnimationListener(new HideProgressListener(progress));
						progress.startAnimation(anim);
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}
			}
		}

		/**
		 * Makes sure the module config is loaded, then fetches either the requested user or the
		 * signed-in user. Any exception is logged and null is returned, which onPostExecute treats
		 * as a failure.
		 */
		private ServiceResult<UserProfile> loadProfile() {
			try {
				if (forumModule.config == null) {
					appContext.forumStore.loadConfig(moduleId);
				}

				ServiceResult<UserProfile> result = null;
				// Either a name or an id is enough; both are passed on as they are.
				if (userName != null || userId != null) {
					result = appContext.forumStore.getUserProfile(moduleId,
							userName, userId);

				} else {
					if (forumModule.user == null) {
						// Stored credentials for this module are copied into the store only when
						// it holds none yet.
						if (!appContext.forumStore.hasCredentials()) {
							// login
							String memberName = appContext.forumCredentials.getUserName(forumModule);
							String password = appContext.forumCredentials.getPassword(forumModule);

							appContext.forumStore.setCredentials(memberName, password);
						}

						// get user profile
						appContext.forumStore
								.signIn(moduleId);
					}
					// This is checked again after signIn because login or loading can
					// still leave no current user, and then the result stays null.
					if (forumModule.isSignedIn()) {
						result = appContext.forumStore.getUserProfile(moduleId,
								forumModule.user.userName, forumModule.user.userId);
					}
				}

				return result;

			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
			return null;
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPreExecute() {
			try {
				// If the view is gone, the exception is caught and logged and the load still runs.
				ProgressBar progress = (ProgressBar) getView().findViewById(
						R.id.progress);
				progress.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}
	}

	/**
	 * Builds the card from rowData; it reads the outer fragment's profile and appContext, so
	 * rowData and profile must be set before init is called.
	 */
	public final class ProfileStatsCard extends CardWithList {
		List<ProfileRow> rowData;
		private List<ListObject> rows;

		public ProfileStatsCard(Context context) {
			super(context);
		}

		@Override
		protected CardHeader initCardHeader() {
			// Create a CardHeader
			ProfileHeaderCard header = new ProfileHeaderCard(getContext());
			// Falls back to the R.string.info title when the name is missing or empty.
			if (profile != null && !TextUtils.isEmpty(profile.userName)) {
				header.setTitle(profile.userName);
			} else {
				header.setTitle(getString(R.string.info));
			}
			if (profile != null && !TextUtils.isEmpty(profile.avatarUrl)) {
				header.headerImageUrl = profile.avatarUrl;
			} else {
				// A null URL makes the header show the theme's default avatar drawable.
				header.headerImageUrl = null;
			}
			return header;
		}

		@Override
		protected void initCard() {
			a(false);
		}

		@Override
		protected List<ListObject> initChildren() {
			// Rebuilt on every call; each row gets the same list icon.
			rows = new ArrayList<ListObject>();

			for (ProfileRow data : rowData) {
				ProfileStatRow row = new ProfileStatRow(this);
				row.label = data.label;
				row.value = data.value;
				row.iconRes = R.drawable.ic_view_list_grey600_18dp;

				rows.add(row);
			}

			return rows;
		}

		@Override
		public View setupChildView(ListObject item, View convertView) {

			TextView label = (TextView) convertView.findViewById(R.id.row_label);
			TextView value = (TextView) convertView.findViewById(R.id.row_value);
			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

			ProfileStatRow row = (ProfileStatRow) item;

			label.setText(row.label);

			// Long values are cut for display: a 25-character value shows its first 19 characters
			// plus "...". Tapping the row shows the full value.
			if (row.value.length() > 20) {
				value.setText(row.value.substring(0, 19) + "...");
			} else {
				value.setText(row.value);
			}

			icon.setImageResource(row.iconRes);

			// Tints the icon with a fixed color at alpha 200 of 255.
			icon.setColorFilter(Color.argb(200, 60, 178, 239));

			return convertView;
		}

		@Override
		public int getChildLayoutId() {
			if (appContext.configManager.appConfig.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_profile_cardwithlist_item_dark;
			} else {
				return R.layout.forum_profile_cardwithlist_item_light;
			}
		}

		/**
		 * Header whose avatar comes from headerImageUrl, or from a theme-dependent default
		 * drawable when that URL is empty.
		 */
		public final class ProfileHeaderCard extends CardHeader {
			/** Picture url */
			public String headerImageUrl;

			public ProfileHeaderCard(Context context) {
				super(context, R.layout.forum_profile_cardwithlist_header_info);
			}

			@Override
			public void setupInnerViewElements(View view) {

				if (view == null)
					return;

				SimpleDraweeView avatarView = (SimpleDraweeView) view
						.findViewById(R.id.card_header_ico);
				if (avatarView != null) {
					try {
						// Each branch builds a Fresco controller with animations off and passes
						// the current controller as the old one, so the view reuses it.
						if (TextUtils.isEmpty(headerImageUrl)) {
							if (appContext.configManager.appConfig.PrimaryBgColor
									.equals("DARK")) {
								PipelineDraweeControllerBuilder builder = Fresco
										.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder
												.newBuilderWithSource(UriUtil
														.getUriForResourceId(R.drawable.default_avatar_dark))
												.build());
								builder.setAutoPlayAnimations(false);
								avatarView.setController(builder
										.setOldController(avatarView.getController()).build());
							} else {
								PipelineDraweeControllerBuilder builder = Fresco
										.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder
												.newBuilderWithSource(UriUtil
														.getUriForResourceId(R.drawable.default_avatar_light))
												.build());
								builder.setAutoPlayAnimations(false);
								avatarView.setController(builder
										.setOldController(avatarView.getController()).build());
							}
						} else {
							PipelineDraweeControllerBuilder builder = Fresco
									.newDraweeControllerBuilder().setUri(Uri.parse(headerImageUrl));
							builder.setAutoPlayAnimations(false);
							avatarView.setController(builder
									.setOldController(avatarView.getController()).build());
						}
					} catch (Exception ex) {
						ErrorLogger.log(ex);
					}
				}
				// Retrieve TextView elements
				TextView titleTextView = (TextView) view
						.findViewById(R.id.card_header_title);
				if (titleTextView != null) {
					// mTitle is the value set through setTitle in initCardHeader.
					titleTextView.setText(mTitle);

					// The title color follows the same "DARK" check as the layouts.
					if (appContext.configManager.appConfig.PrimaryBgColor.equals("DARK")) {
						titleTextView.setTextColor(appContext.getResources()
								.getColor(R.color.theme_dark_title));
					} else {
						titleTextView.setTextColor(appContext.getResources()
								.getColor(R.color.theme_light_title));
					}
				}
			}
		}

		/**
		 * Clicking a row shows its full, untruncated value in a long toast.
		 */
		public final class ProfileStatRow extends DefaultListObject {
			public String label;
			public String value;
			public int iconRes;

			public ProfileStatRow(Card parent) {
				super(parent);
				setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(ListObject card) {
						ProfileStatRow row = (ProfileStatRow) card;
						Toast.makeText(appContext, row.value,
								Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Do a search
		Intent intent = new Intent(appContext, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		appContext.startActivity(intent);
		return true;
	}

	@Override
	public boolean onQueryTextChange(String query) {
		// Returning false leaves text changes to the search view's default handling.
		return false;
	}

	@Override
	public boolean onClose() {
		// Returning false lets the search view close as usual.
		return false;
	}

	/**
	 * Sets the progress bar to GONE once the fade ends, so it stays hidden after the animation
	 * finishes.
	 */
	final class HideProgressListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public HideProgressListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationEnd(Animation animation) {

			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}
}
