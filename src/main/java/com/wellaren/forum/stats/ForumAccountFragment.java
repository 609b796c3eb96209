/*
 * Shows a forum module's account screen as two cards: one lists account actions that depend on
 * sign-in state and forum config, the other lists forum-wide entries such as statistics and
 * people. Once the activity exists, the fragment looks up the module by the id in its arguments,
 * hides both cards and starts a background load. That load fetches the config if it is absent and
 * signs in with saved credentials if no user is set; when it completes, it builds fresh cards from
 * the module's state, shows them, rebuilds the options menu and fades out the progress bar.
 * Tapping a row starts the matching forum activity with the module id, and sign-out clears the
 * user and saved credentials, resets the store in the background and refreshes MainActivity. All
 * inner classes read the shared context, module and moduleId fields, so they depend on onCreate
 * and onActivityCreated having run first.
 */
package com.wellaren.forum.stats;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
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

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.common.ColorUtils;
import com.wellaren.common.ErrorLogger;
import com.wellaren.context.ApplicationContext;
import com.wellaren.web.BaseFragment;
import com.wellaren.manager.ForumDataStore;
import com.wellaren.model.forum.ForumModule;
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
import java.util.List;

/**
 * Implements the SearchView close and query listeners so the fragment itself can be registered on
 * the search view it builds in onCreateOptionsMenu.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
   /**
    * Set in onCreate from the application context; gives every inner class access to forumStore,
    * forumCredentials and configManager.
    */
   protected ApplicationContext context;
   private CardViewNative accountCard;
   private CardViewNative forumCard;
   /**
    * Holds the most recent load. The refresh menu item starts another load only when this is null
    * or finished, so repeated taps while loading do not start overlapping loads.
    */
   private ForumAccountLoadTask loadTask;
   /**
    * Reassigned on each menu creation; onQueryTextSubmit collapses whichever item was set last.
    */
   protected MenuItem searchMenuItem = null;
   private SearchView searchView;
   /**
    * Looked up in onActivityCreated. Cards read its sign-in state and config only while they are
    * built, so what they show matches the module at the end of the last load.
    */
   private ForumModule module;
   /**
    * Read from the "ARG_MODULE_ID" argument and passed under the same key to every activity
    * started from this screen.
    */
   protected long moduleId;

   /**
    * Started after the user confirms sign-out; it reloads the module off the UI thread and then
    * blanks the user name and password fields on the store.
    */
   private final class ForumResetTask extends BackgroundTask {
      private boolean loaded;

      private ForumResetTask() {
      }

      @Override
      protected final Object doInBackground() {
         // The reload runs before the store's credential fields are cleared; its boolean result is
         // kept in loaded.
         loaded = ForumAccountFragment.this.context.forumStore.reload(moduleId);
         ForumDataStore store = ForumAccountFragment.this.context.forumStore;
         store.userName = null;
         store.password = null;
         return null;
      }

      @Override
      protected final void onPreExecute() {
      }

      @Override
      protected final void onPostExecute(Object result) {
         // Any exception thrown by the attachment check is logged instead of propagating on the UI
         // thread.
         try {
             // Check if the fragment is attached to an activity. If not, return
            if (!ForumAccountFragment.this.isAdded())
               return;
         } catch (Exception e) {
            ErrorLogger.log(e);
         }
      }

      @Override
      protected final void onCancelled() {
      }
   }

   /**
    * Card listing forum-wide entries; a new instance is built and initialised on every completed
    * load.
    */
   public final class ForumMenuCard extends CardWithList {
      private List<ListObject> items;

      public ForumMenuCard(Context context) {
         super(context);
      }

      @Override
      protected final CardHeader initCardHeader() {
         // imageUrl is never assigned on this header, so setupInnerViewElements always hides its
         // icon and only the title shows.
         ForumMenuHeaderCard header = new ForumMenuHeaderCard(getContext());
         header.setTitle(getString(com.coupons.coupons_finder.R.string.forum));
         return header;
      }

      @Override
      protected final void initCard() {
         this.a(false);
      }

      @Override
      protected final List<ListObject> initChildren() {
         // The list is rebuilt from scratch on each call, so entries reflect the module's state at
         // that moment.
         items = new ArrayList<ListObject>();

         // People are shown to signed-in users, or to guests when the forum allows it
         boolean showPeople = false;
         // Worked cases: config null gives no People row; people not hidden and signed in gives
         // People; signed out with guestPeopleEnabled "1" gives People; signed out with the flag
         // null or "0" leaves it out.
         if (module.config != null && !module.isPeopleHidden()) {
            if (module.isSignedIn()
                     || (module.config.guestPeopleEnabled != null && module.config.guestPeopleEnabled.equals("1"))) {
               showPeople = true;
            }
         }
         if (showPeople) {
            ForumMenuItemCard item;
            item = new ForumMenuItemCard(this);
            item.label = getString(com.coupons.coupons_finder.R.string.people);
            item.key = "PEOPLE";
            item.iconResId = com.coupons.coupons_finder.R.drawable.ic_group_grey600_48dp;
            items.add(item);
         }

         // Statistics is added unconditionally, so this card has either one or two rows, with
         // People first when present.
         ForumMenuItemCard item;
         item = new ForumMenuItemCard(this);
         item.label = getString(com.coupons.coupons_finder.R.string.statistics);
         item.key = "STATISTICS";
         item.iconResId = com.coupons.coupons_finder.R.drawable.ic_view_list_grey600_18dp;
         items.add(item);

         return items;
      }

      @Override
      public final int getChildLayoutId() {
         // Exactly "DARK" picks the dark row layout; any other theme value falls through to the
         // light one.
         if (context.configManager.appConfig.PrimaryBgColor.equals("DARK")) {
            return com.coupons.coupons_finder.R.layout.forum_account_cardwithlist_item_dark;
         } else {
            return com.coupons.coupons_finder.R.layout.forum_account_cardwithlist_item_light;
         }
      }

      @Override
      public final View setupChildView(ListObject cardItem, View view) {
         // The chosen row layout must contain row_label, row_value and icon, since each is used
         // without a null check.
         TextView label = ((TextView) view.findViewById(com.coupons.coupons_finder.R.id.row_label));
         TextView value = ((TextView) view.findViewById(com.coupons.coupons_finder.R.id.row_value));
         ImageView icon = (ImageView) view.findViewById(com.coupons.coupons_finder.R.id.icon);

         ForumMenuItemCard item = (ForumMenuItemCard) cardItem;
         label.setText(item.label);
         value.setText(item.value);
         icon.setImageResource(item.iconResId);
         // Tints every icon with the same partly transparent colour (alpha 200 of 255), whatever
         // the drawable's own colour.
         icon.setColorFilter(Color.argb(200, 60, 178, 239));
         return view;
      }

      /**
       * Header that shows a title plus an optional image loaded from imageUrl.
       */
      public final class ForumMenuHeaderCard extends CardHeader {
         public String imageUrl;

         public ForumMenuHeaderCard(Context context) {
            super(context, com.coupons.coupons_finder.R.layout.forum_account_cardwithlist_header_main);
         }

         @Override
         public final void setupInnerViewElements(View view) {
            // Guards against being called without a view, so nothing is looked up on null.
            if (view == null)
               return;

            SimpleDraweeView draweeView = (SimpleDraweeView) view.findViewById(com.coupons.coupons_finder.R.id.card_header_ico);
            if (draweeView != null) {
               // A null or empty URL hides the image view entirely instead of leaving an empty
               // slot.
               if (TextUtils.isEmpty(imageUrl)) {
                  draweeView.setVisibility(View.GONE);
               } else {
                  try {
                     Uri uri = Uri.parse(imageUrl);
                     // Builds a Fresco controller for the parsed URI; passing the old controller
                     // lets Fresco reuse it rather than start from nothing.
                     PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
                              .setImageRequest(ImageRequestBuilder
                                       .newBuilderWithSource(uri)
                                       .build());
                     // Animated images are not started automatically.
                     controller.setAutoPlayAnimations(false);
                     draweeView.setController(controller
                              .setOldController(draweeView.getController()).build());
                  } catch (Exception ex) {
                     // A failure parsing the URL or building the controller is only logged; the
                     // title below is still set.
                     ErrorLogger.log(ex);
                  }
               }
            }

            TextView textView = (TextView) view.findViewById(com.coupons.coupons_finder.R.id.card_header_title);
            if (textView != null) {
               textView.setText(mTitle);

               // The title colour follows the same "DARK" check as the row layouts, so header and
               // rows match.
               if (context.configManager.appConfig.PrimaryBgColor.equals("DARK")) {
                  textView.setTextColor(context.getResources().getColor(com.coupons.coupons_finder.R.color.theme_dark_title));
               } else {
                  textView.setTextColor(context.getResources().getColor(com.coupons.coupons_finder.R.color.theme_light_title));
               }
            }
         }
      }

      /**
       * Data for one menu row; key decides what a tap does, and value is shown in row_value.
       */
      public final class ForumMenuItemCard extends DefaultListObject {
         public String label;
         public String value;
         public int iconResId;
         public String key;

         public ForumMenuItemCard(Card parent) {
            super(parent);

            // The click listener is attached in the constructor, so every row dispatches through
            // the same key comparison.
            setOnItemClickListener(new OnItemClickListener() {
               @Override
               public final void onItemClick(ListObject cardItem) {
                  ForumMenuItemCard item = (ForumMenuItemCard) cardItem;
                  // Keys other than "STATISTICS" and "PEOPLE" do nothing when tapped.
                  if (item.key.equals("STATISTICS")) {
                     Intent intent = new Intent(context, ForumStatisticsActivity.class);
                     intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                     context.startActivity(intent);
                  } else if (item.key.equals("PEOPLE")) {
                     Intent intent = new Intent(context, ForumPeopleActivity.class);
                     intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                     context.startActivity(intent);
                  }
               }
            });
         }
      }
   }

   /**
    * Card listing account actions; which rows appear depends on sign-in state and forum config at
    * build time.
    */
   public final class ForumAccountCard extends CardWithList {
      private List<ListObject> items;

      public ForumAccountCard(Context context) {
         super(context);
      }

      @Override
      protected final CardHeader initCardHeader() {
         ForumAccountHeaderCard header = new ForumAccountHeaderCard(getContext());
         // Uses the user's name and avatar only when signed in with a non-empty name; otherwise
         // the title is the generic account string and imageUrl stays null, so the header shows a
         // default avatar.
         if (module.isSignedIn() && !TextUtils.isEmpty(module.user.userName)) {
            header.setTitle(module.user.userName);
            header.imageUrl = module.user.avatarUrl;
         } else {
            header.setTitle(getString(com.coupons.coupons_finder.R.string.account));
         }

         return header;
      }

      @Override
      protected final void initCard() {
         this.a(false);
      }

      @Override
      protected final List<ListObject> initChildren() {
         // Rows are added in a fixed order. Example: signed out with signUpEnabled "1" gives Sign
         // in, Sign up; signed in with messages and conversations enabled gives Messages,
         // Conversations, Profile, Sign out.
         items = new ArrayList<ListObject>();

         ForumAccountItemCard item;

         if (!module.isSignedIn()) {
            item = new ForumAccountItemCard(this);
            item.label = getString(com.coupons.coupons_finder.R.string.sign_in);
            item.key = "SIGNIN";
            item.iconResId = com.coupons.coupons_finder.R.drawable.ic_person_grey600_18dp;
            items.add(item);
         }

         // Sign-up needs config to be loaded and the flag to be exactly "1"; a null config or any
         // other value leaves only Sign in.
         if (!module.isSignedIn()) {
            boolean showSignUp = false;
            if (module.config != null) {
               if (module.config.signUpEnabled != null && module.config.signUpEnabled.equals("1")) {
                  showSignUp = true;
               }
            }
            if (showSignUp) {
               item = new ForumAccountItemCard(this);
               item.label = getString(com.coupons.coupons_finder.R.string.sign_up);
               item.key = "SIGNUP";
               item.iconResId = com.coupons.coupons_finder.R.drawable.ic_person_grey600_18dp;
               items.add(item);
            }
         }

         // Messages and conversations each need both a signed-in user and their own feature check.
         if (module.isSignedIn() && module.isMessageEnabled()) {
            item = new ForumAccountItemCard(this);
            item.label = getString(com.coupons.coupons_finder.R.string.messages);
            item.key = "MESSAGE";
            item.iconResId = com.coupons.coupons_finder.R.drawable.ic_message_grey600_18dp;
            items.add(item);
         }

         if (module.isSignedIn() && module.isConversationEnabled()) {
            item = new ForumAccountItemCard(this);
            item.label = getString(com.coupons.coupons_finder.R.string.conversations);
            item.key = "CONVERSATION";
            item.iconResId = com.coupons.coupons_finder.R.drawable.ic_message_grey600_18dp;
            items.add(item);
         }

         // Profile and Sign out are shown to every signed-in user.
         if (module.isSignedIn()) {
            item = new ForumAccountItemCard(this);
            item.label = getString(com.coupons.coupons_finder.R.string.profile);
            item.key = "PROFILE";
            item.iconResId = com.coupons.coupons_finder.R.drawable.ic_account_circle_grey600_48dp;
            items.add(item);
         }

         if (module.isSignedIn()) {
            item = new ForumAccountItemCard(this);
            item.label = getString(com.coupons.coupons_finder.R.string.sign_out);
            item.key = "SIGNOUT";
            item.iconResId = com.coupons.coupons_finder.R.drawable.ic_person_grey600_18dp;
            items.add(item);
         }

         return items;
      }

      @Override
      public final int getChildLayoutId() {
         if (context.configManager.appConfig.PrimaryBgColor.equals("DARK")) {
            return com.coupons.coupons_finder.R.layout.forum_account_cardwithlist_item_dark;
         } else {
            return com.coupons.coupons_finder.R.layout.forum_account_cardwithlist_item_light;
         }
      }

      @Override
      public final View setupChildView(ListObject cardItem, View view) {
         TextView label = ((TextView) view.findViewById(com.coupons.coupons_finder.R.id.row_label));
         TextView value = ((TextView) view.findViewById(com.coupons.coupons_finder.R.id.row_value));
         ImageView icon = (ImageView) view.findViewById(com.coupons.coupons_finder.R.id.icon);

         ForumAccountItemCard item = (ForumAccountItemCard) cardItem;
         label.setText(item.label);
         value.setText(item.value);
         icon.setImageResource(item.iconResId);
         icon.setColorFilter(Color.argb(200, 60, 178, 239));
         return view;
      }

      /**
       * Header that falls back to a theme-specific default avatar when no image URL is set.
       */
      public final class ForumAccountHeaderCard extends CardHeader {
         public String imageUrl;

         public ForumAccountHeaderCard(Context context) {
            super(context, com.coupons.coupons_finder.R.layout.forum_account_cardwithlist_header_main);
         }

         @Override
         public final void setupInnerViewElements(View view) {
            if (view == null)
               return;

            SimpleDraweeView draweeView = (SimpleDraweeView) view.findViewById(com.coupons.coupons_finder.R.id.card_header_ico);
            if (draweeView != null) {
               try {
                  // An empty or null URL loads a bundled drawable through a resource URI, picked
                  // by the same "DARK" check as the rest of the screen.
                  if (TextUtils.isEmpty(imageUrl)) {
                     if (context.configManager.appConfig.PrimaryBgColor.equals("DARK")) {
                        Uri uri = UriUtil.getUriForResourceId(com.coupons.coupons_finder.R.drawable.default_avatar_dark);
                        PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
                                 .setImageRequest(ImageRequestBuilder
                                          .newBuilderWithSource(uri)
                                          .build());
                        controller.setAutoPlayAnimations(false);
                        draweeView.setController(controller
                                 .setOldController(draweeView.getController()).build());
                     } else {
                        Uri uri = UriUtil.getUriForResourceId(com.coupons.coupons_finder.R.drawable.default_avatar_light);
                        PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
                                 .setImageRequest(ImageRequestBuilder
                                          .newBuilderWithSource(uri)
                                          .build());
                        controller.setAutoPlayAnimations(false);
                        draweeView.setController(controller
                                 .setOldController(draweeView.getController()).build());
                     }
                  } else {
                     // Otherwise the avatar is loaded from the user's avatar URL.
                     Uri uri = Uri.parse(imageUrl);
                     PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
                              .setImageRequest(ImageRequestBuilder
                                       .newBuilderWithSource(uri)
                                       .build());
                     controller.setAutoPlayAnimations(false);
                     draweeView.setController(controller
                              .setOldController(draweeView.getController()).build());
                  }
               } catch (Exception ex) {
                  // Any failure building the image request is logged, and the title is still set
                  // below.
                  ErrorLogger.log(ex);
               }
            }

            TextView textView = (TextView) view.findViewById(com.coupons.coupons_finder.R.id.card_header_title);
            if (textView != null) {
               textView.setText(mTitle);

               if (context.configManager.appConfig.PrimaryBgColor.equals("DARK")) {
                  textView.setTextColor(context.getResources().getColor(com.coupons.coupons_finder.R.color.theme_dark_title));
               } else {
                  textView.setTextColor(context.getResources().getColor(com.coupons.coupons_finder.R.color.theme_light_title));
               }
            }
         }
      }

      /**
       * Data for one account row; key selects the activity a tap starts.
       */
      public final class ForumAccountItemCard extends DefaultListObject {
         public String label;
         public String value;
         public int iconResId;
         public String key;

         public ForumAccountItemCard(Card parent) {
            super(parent);

            setOnItemClickListener(new OnItemClickListener() {
               @Override
               public final void onItemClick(ListObject cardItem) {
                  // Each branch passes the module id; the comparisons run in order and an
                  // unmatched key does nothing.
                  ForumAccountItemCard item = (ForumAccountItemCard) cardItem;
                  if (item.key.equals("MESSAGE")) {
                     Intent intent = new Intent(context, ForumMessageActivity.class);
                     intent.putExtra("ARG_MODULE_ID", moduleId);
                     context.startActivity(intent);
                  } else if (item.key.equals("CONVERSATION")) {
                     Intent intent = new Intent(context, ForumConversationActivity.class);
                     intent.putExtra("ARG_MODULE_ID", moduleId);
                     context.startActivity(intent);
                  } else if (item.key.equals("SETTINGS")) {
                     Intent intent = new Intent(context, ForumSettingsActivity.class);
                     intent.putExtra("ARG_MODULE_ID", moduleId);
                     context.startActivity(intent);
                  } else if (item.key.equals("PEOPLE")) {
                     Intent intent = new Intent(context, ForumPeopleActivity.class);
                     intent.putExtra("ARG_MODULE_ID", moduleId);
                     context.startActivity(intent);
                  } else if (item.key.equals("PROFILE")) {
                     // Sign-in state is checked again at tap time, because sign-out sets
                     // module.user to null and the profile extras read from it.
                     if (module.isSignedIn()) {
                        Intent intent = new Intent(context, ForumProfileActivity.class);
                        intent.putExtra("ARG_MODULE_ID", moduleId);
                        intent.putExtra("ARG_USER_NAME", module.user.userName);
                        intent.putExtra("ARG_USER_ID", module.user.userId);
                        context.startActivity(intent);
                     }
                  } else if (item.key.equals("SIGNIN")) {
                     Intent intent = new Intent(context, ForumSignInActivity.class);
                     intent.putExtra("ARG_MODULE_ID", moduleId);
                     // Sign-in and sign-up are started through the host activity with request
                     // codes 3 and 7.
                     getActivity().startActivityForResult(intent, 3);
                  } else if (item.key.equals("SIGNUP")) {
                     Intent intent = new Intent(context, ForumSignUpActivity.class);
                     intent.putExtra("ARG_MODULE_ID", moduleId);
                     getActivity().startActivityForResult(intent, 7);
                  } else if (item.key.equals("SIGNOUT")) {
                     // Sign-out waits for confirmation; the negative button has no listener, so
                     // "no" only closes the dialog.
                     new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setMessage(getString(com.coupons.coupons_finder.R.string.sign_out_prompt)).setPositiveButton(getString(com.coupons.coupons_finder.R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                           // Clears the in-memory user and this module's saved user name and
                           // password, then starts the store reset; the host must be MainActivity
                           // for the refresh cast.
                           module.user = null;
                           context.forumCredentials.setUserName(module, null);
                           context.forumCredentials.setPassword(module, null);
                           new ForumResetTask().execute(new Void[0]);
                           ((MainActivity) getActivity()).refresh();
                        }

                     }).setNegativeButton(getString(com.coupons.coupons_finder.R.string.no), null).show();
                  }
               }
            });
         }
      }
   }

   /**
    * Fade-out listener for the progress bar.
    */
   final class HideProgressListener implements Animation.AnimationListener {
      private ProgressBar progressBar;

      public HideProgressListener(ProgressBar progressBar) {
         this.progressBar = progressBar;
      }

      @Override
      public final void onAnimationEnd(Animation animation) {
         // Marking the bar GONE when the fade ends keeps it hidden and frees its space once the
         // animation stops.
         progressBar.setVisibility(View.GONE);
      }

      @Override
      public final void onAnimationRepeat(Animation animation) {
      }

      @Override
      public final void onAnimationStart(Animation animation) {
      }
   }

   /**
    * Loads config and sign-in state off the UI thread, then rebuilds both cards on it.
    */
   private final class ForumAccountLoadTask extends BackgroundTask {

      private ForumAccountLoadTask() {
      }

      @Override
      protected final void onPreExecute() {
         // getView can fail here, for example before the view exists; the exception is logged and
         // loading continues.
         try {
             // Show the progress bar while loading
            getView().findViewById(R.id.progress).setVisibility(View.VISIBLE);
         } catch (Exception e) {
            ErrorLogger.log(e);
         }
      }

      @Override
      protected final Object doInBackground() {
         // The Boolean success flag is not read by onPostExecute, which builds cards from the
         // module's state either way.
         return fetchAccount();
      }

      /*
       * Get account of current forum
       */
      private Boolean fetchAccount() {
         try {
            // Config is fetched only when missing, so later refreshes skip this step.
            if (module.config == null) {
               context.forumStore.loadConfig(moduleId);
            }

            // Sign-in is tried only when there is no user. If the store has no credentials, this
            // module's saved user name and password are copied into it first.
            if (module.user == null) {
               if (!context.forumStore.hasCredentials()) {
                  String username = context.forumCredentials.getUserName(module);
                  String password = context.forumCredentials.getPassword(module);
                  context.forumStore.setCredentials(username, password);
               }

               context.forumStore.signIn(moduleId);
            }

             // Indicate a successful fetch
            return true;
         } catch (Exception ex) {
            // Things went badly
            ErrorLogger.log(ex);
            // Any failure in config loading or sign-in is logged and reported as false instead of
            // ending the task.
            return false;
         }
      }

      @Override
      protected final void onPostExecute(Object result) {
         // Stops when the fragment is detached, since the card views and getActivity below need an
         // attached fragment.
         if (!isAdded()) {
            return;
         }

         ForumAccountCard account = new ForumAccountCard(context);
         account.init();
         // The first load sets the card; later loads replace it in the same view.
         if (accountCard.getCard() == null) {
            accountCard.setCard(account);
         } else {
            accountCard.replaceCard(account);
         }
         accountCard.setVisibility(View.VISIBLE);

         // The forum card is rebuilt the same way, so both cards reflect the same load.
         ForumMenuCard forum = new ForumMenuCard(context);
         forum.init();
         if (forumCard.getCard() == null) {
            forumCard.setCard(forum);
         } else {
            forumCard.replaceCard(forum);
         }
         forumCard.setVisibility(View.VISIBLE);
         // The search item depends on the sign-in state and config that this load has just set.
         getActivity().supportInvalidateOptionsMenu();

         try {
             // Fade out the progress bar
            if (getView() != null) {
               // Cast to ProgressBar for the fade listener; the layout's progress view must be a
               // ProgressBar.
               ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
               Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
               anim.setAnimationListener(new HideProgressListener(progressBar));
               // Any failure starting the fade is logged and leaves the bar as it is.
               progressBar.startAnimation(anim);
            }
         } catch (Exception ex) {
            ErrorLogger.log(ex);
         }
      }

      @Override
      protected final void onCancelled() {
      }

   }

   /**
    * Returning false lets SearchView run its default close behaviour.
    */
   @Override
   public final boolean onClose() {
      return false;
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
      this.setHasOptionsMenu(true);
      // Requires the application object to be an ApplicationContext; the cast fails otherwise.
      this.context = (ApplicationContext) getActivity().getApplicationContext();
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Choose layout
      if (context.configManager.appConfig.PrimaryBgColor.equals("DARK")) {
         // Inflated without a parent; the chosen layout must provide the progress view used by the
         // load task.
         return inflater.inflate(com.coupons.coupons_finder.R.layout.forum_account_dark, null);
      } else {
         return inflater.inflate(com.coupons.coupons_finder.R.layout.forum_account_light, null);
      }
   }

   @Override
   public final void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);

      // Read here and not in onCreate, because the cards are found through the activity's view
      // tree, which includes this fragment's view only after onCreateView.
      moduleId = getArguments().getLong("ARG_MODULE_ID");
      module = context.forumStore.getModule(moduleId);

      accountCard = (CardViewNative) getActivity().findViewById(com.coupons.coupons_finder.R.id.card_account);
      // Both cards stay hidden until a load finishes and fills them.
      accountCard.setVisibility(View.GONE);

      forumCard = (CardViewNative) getActivity().findViewById(com.coupons.coupons_finder.R.id.card_forum);
      forumCard.setVisibility(View.GONE);

      loadTask = new ForumAccountLoadTask();
      // A new load starts every time the activity is created.
      loadTask.execute(new Void[0]);
   }

   @Override
   public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      super.onCreateOptionsMenu(menu, inflater);
      inflater.inflate(com.coupons.coupons_finder.R.menu.forum_browse_option_menu, menu);

      try {
         MenuItem refreshMenuItem = menu.findItem(R.id.menu_refresh);

         searchMenuItem = menu.findItem(R.id.menu_search);
         // Search is shown when guest search is enabled or the user is signed in, and only inside
         // MainActivity. The load calls supportInvalidateOptionsMenu, so this check reruns after
         // every load.
         if ((module.isGuestSearchEnabled() || module.isSignedIn()) && getActivity() instanceof MainActivity) {
            searchMenuItem.setVisible(true);

            searchView = (SearchView) searchMenuItem.getActionView();
            try {
               searchView.setIconifiedByDefault(true);
               searchView.setQueryHint(getString(R.string.search_hint));

               // Searchable info comes from the host activity's component; if no SearchManager is
               // returned, the view is left without it.
               SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
               if (searchManager != null) {
                  SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
                  searchView.setSearchableInfo(info);
               }

               searchView.setOnQueryTextListener(this);
               searchView.setOnCloseListener(this);
            } catch (Exception ex) {
               // Setup failures are logged, but the icon colouring below still runs.
               ErrorLogger.log(ex);
            }

            // White icons are used when the contrast colour for the action bar background is
            // white, black ones otherwise. A colour string Color.parseColor cannot read throws
            // into the outer catch, which logs it.
            if (ColorUtils.getContrastColor(Color.parseColor(context.configManager.appConfig.ActionBarBgColor)) == Color.WHITE) {
               refreshMenuItem.setIcon(com.coupons.coupons_finder.R.drawable.ic_refresh_white_24dp);
               searchMenuItem.setIcon(R.drawable.ic_search_white_24dp);
            } else {
               refreshMenuItem.setIcon(com.coupons.coupons_finder.R.drawable.ic_refresh_black_24dp);
               searchMenuItem.setIcon(R.drawable.ic_search_black_24dp);
            }
         } else {
            searchMenuItem.setVisible(false);
         }
      } catch (Exception ex) {
         ErrorLogger.log(ex);
      }
   }

   @Override
   public final boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
      case com.coupons.coupons_finder.R.id.menu_refresh:
         // Example: a tap while a load is still running is ignored; a tap after it finishes starts
         // a new one. Either way the item is passed on to super.
         if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED) {
            loadTask = new ForumAccountLoadTask();
            loadTask.execute(new Void[0]);
         }
         break;
      }
      return super.onOptionsItemSelected(item);
   }

   @Override
   public final void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Any result with request code 111 starts a new load, whatever the result code.
      if (requestCode == 111) {
         loadTask = new ForumAccountLoadTask();
         loadTask.execute(new Void[0]);
      }
   }

   @Override
   public final boolean onQueryTextChange(String newText) {
      // Returning false leaves text changes to SearchView's default handling.
      return false;
   }

   @Override
   public final boolean onQueryTextSubmit(String query) {
      // Opens the search activity with the module id and query, then collapses the search view;
      // returning true tells SearchView the query was handled.
      Intent intent = new Intent(context, ForumSearchActivity.class);
      intent.putExtra("ARG_MODULE_ID", moduleId);
      intent.putExtra("ARG_SEARCH_QUERY", query);
      context.startActivity(intent);
      searchMenuItem.collapseActionView();
      return true;
   }

}
