/*
 * Shows one forum module's statistics as a themed card list, with a refresh action.
 * onActivityCreated reads the module id from the fragment arguments, looks up the module, hides
 * both the card and the empty-state text, and starts a StatisticsLoadTask. The task shows the
 * progress bar, fetches statistics off the UI thread, then turns each non-null count into a
 * ProfileRow and passes that list to a StatisticsCard. If no rows are produced, or the fetch
 * fails, the empty view is shown instead. The refresh menu item and an activity result with
 * request code 111 start the load again, and every load fades the progress bar out when it ends.
 */
package com.wellaren.forum.stats;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import com.wellaren.context.ApplicationContext;
import com.wellaren.model.ProfileRow;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.common.ColorUtils;
import com.wellaren.common.ErrorLogger;
import com.wellaren.manager.ForumDataStore;
import com.wellaren.util.BackgroundTask;
import com.coupons.coupons_finder.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
    /**
     * Set in onCreate from the activity's application context; later methods read the theme
     * colours and the forum store from it, so onCreate must run before them.
     */
    protected ApplicationContext appContext;
    /**
     * Read from the "ARG_MODULE_ID" argument in onActivityCreated; a missing argument bundle there
     * would throw before any load starts.
     */
    protected long moduleId;
    /**
     * Looked up once in onActivityCreated; fetchStatistics checks its statistics field to decide
     * whether the module must be refreshed first.
     */
    private ForumModule moduleData;
    /**
     * The most recent load; the refresh action checks its status so that two refresh-triggered
     * loads do not overlap.
     */
    private StatisticsLoadTask loadTask;

    private CardViewNative statsCard;
    private TextView emptyView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any value other than "DARK" selects the light layout, and getChildLayoutId applies the
        // same test to the row layouts.
        if (appContext.configManager.appConfig.PrimaryBgColor.equals("DARK"))
        {
            return inflater.inflate(R.layout.forum_statistics_dark, null);
        }
        else
        {
            return inflater.inflate(R.layout.forum_statistics_light, null);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        moduleId = args.getLong("ARG_MODULE_ID");

        // Both views are found through the activity, not the fragment's own view, and start hidden
        // so that neither shows until the first result arrives.
        moduleData = appContext.forumStore.getModule(moduleId);
        statsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
        statsCard.setVisibility(View.GONE);

        emptyView = (TextView) getActivity().findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);

        loadTask = new StatisticsLoadTask();
        loadTask.execute(new Void[0]);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_statistics_option_menu, menu);
        try
        {
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            // Picks whichever refresh icon contrasts with the configured action bar colour; a
            // colour string that Color.parseColor cannot read throws, which is logged and leaves
            // the icon from the menu resource.
            if (ColorUtils.getContrastColor(Color.parseColor(appContext.configManager.appConfig.ActionBarBgColor)) == Color.WHITE)
            {
                refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
            }
            else
            {
                refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
            }
        }
        catch (Exception ex)
        {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case R.id.menu_refresh:
            {
                // Only start a new load when no earlier one is still running
                if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED)
                {
                    loadTask = new StatisticsLoadTask();
                    loadTask.execute(new Void[0]);
                }
                break;
            }
        }
        // The menu event is still passed to the superclass after the refresh case is handled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            // Unlike the refresh action, this path starts a new load without checking whether one
            // is still running.
            case 111:
                loadTask = new StatisticsLoadTask();
                loadTask.execute(new Void[0]);
                break;
        }
    }

    /**
     * Runs in three steps: onPreExecute shows the progress bar, doInBackground fetches the result,
     * and onPostExecute builds or hides the card from that result.
     */
    private final class StatisticsLoadTask extends BackgroundTask {

        @Override
        protected final void onPreExecute() {
            try
            {
                // getView() can be null if the view is gone, so this is wrapped and any failure is
                // only logged.
                ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            }
            catch (Exception ex)
            {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final Object doInBackground() {
            return fetchStatistics();
        }

        /**
         * Keeps the progress bar it fades so the bar can be set to GONE when the fade ends, and it
         * then stays hidden.
         */
        final class ProgressBarHider implements Animation.AnimationListener
        {
            private ProgressBar progressBar;

            public ProgressBarHider(ProgressBar progressBar)
            {
                this.progressBar = progressBar;
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
            @Override
            public void onAnimationStart(Animation animation) { }
        }

        @Override
        protected final void onPostExecute(Object result) {
            // A null here means fetchStatistics caught an exception, and it leads to the failure
            // branch with no toast.
            ForumDataStore.ServiceResult<ForumStatistics> serviceResult = (ForumDataStore.ServiceResult<ForumStatistics>) result;

            // The result can arrive after the fragment is detached; getString and getActivity
            // would then fail, so nothing is updated unless it is still added.
            if (isAdded())
            {
                if (serviceResult != null && serviceResult.success && serviceResult.data != null)
                {
                    // Uses the default locale's number format, so in a locale with comma grouping
                    // a count of 12345 is shown as "12,345".
                    DecimalFormat formatter = new DecimalFormat();
                    List<ProfileRow> stats = new ArrayList<ProfileRow>();
                    ProfileRow sr = null;
                    // Each count is optional; only non-null ones become rows, always in this
                    // order: threads, posts, members, active members, online, guests online.
                    if (serviceResult.data.threads != null)
                    {
                        sr = new ProfileRow();
                        sr.label = getString(R.string.total_threads);
                        sr.value = formatter.format(serviceResult.data.threads);
                        stats.add(sr);
                    }
                    if (serviceResult.data.posts != null)
                    {
                        sr = new ProfileRow();
                        sr.label = getString(R.string.total_posts);
                        sr.value = formatter.format(serviceResult.data.posts);
                        stats.add(sr);
                    }
                    if (serviceResult.data.members != null)
                    {
                        sr = new ProfileRow();
                        sr.label = getString(R.string.total_members);
                        sr.value = formatter.format(serviceResult.data.members);
                        stats.add(sr);
                    }
                    if (serviceResult.data.activeMembers != null)
                    {
                        sr = new ProfileRow();
                        sr.label = getString(R.string.active_members);
                        sr.value = formatter.format(serviceResult.data.activeMembers);
                        stats.add(sr);
                    }
                    if (serviceResult.data.online != null)
                    {
                        sr = new ProfileRow();
                        sr.label = getString(R.string.total_online);
                        sr.value = formatter.format(serviceResult.data.online);
                        stats.add(sr);
                    }
                    if (serviceResult.data.guestOnline != null)
                    {
                        sr = new ProfileRow();
                        sr.label = getString(R.string.guest_online);
                        sr.value = formatter.format(serviceResult.data.guestOnline);
                        stats.add(sr);
                    }
                    // For example, if only threads and posts are non-null, the card gets two rows;
                    // if all six are null, the empty view is shown even though the request
                    // succeeded.
                    if (stats.size() > 0)
                    {
                        StatisticsCard card = new StatisticsCard(appContext);
                        card.stats = stats;
                        card.init();
                        // The first successful load attaches the card, and later loads replace the
                        // existing one, so repeated refreshes keep a single card.
                        if (statsCard.getCard() == null)
                        {
                            statsCard.setCard(card);
                        }
                        else
                        {
                            statsCard.replaceCard(card);
                        }
                        statsCard.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                    else
                    {
                        statsCard.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    statsCard.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    // A toast is shown only for a non-empty server error message; other failures
                    // show only the empty view.
                    if (serviceResult != null && serviceResult.errorMessage != null && serviceResult.errorMessage.length() > 0)
                    {
                        Toast.makeText(getActivity(), serviceResult.errorMessage, Toast.LENGTH_LONG).show();
                    }
                }

                // Fade the progress bar out, then hide it
                try
                {
                    // The fade runs after both success and failure, but only while the view still
                    // exists.
                    if (getView() != null)
                    {
                        ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                        animation.setAnimationListener(new ProgressBarHider(progressBar));
                        progressBar.startAnimation(animation);
                    }
                }
                catch (Exception ex)
                {
                    ErrorLogger.log(ex);
                }
            }
        }

        @Override
        protected final void onCancelled() { }

        /**
         * Runs on the background thread. When the cached module has no statistics, the module is
         * refreshed from the store before its statistics are read. Any exception is logged and
         * null is returned instead.
         */
        private ForumDataStore.ServiceResult<ForumStatistics> fetchStatistics() {
            try
            {
                if (moduleData.statistics == null)
                {
                    appContext.forumStore.refreshModule(moduleId);
                }
                return appContext.forumStore.getStatistics(moduleId);
            }
            catch (Exception ex)
            {
                ErrorLogger.log(ex);
                return null;
            }
        }
    }

    /**
     * stats must be set before initChildren() is called, since it builds one row per entry.
     */
    public final class StatisticsCard extends CardWithList {

        /**
         * Set by the load task right after construction and before init(); each entry becomes one
         * StatisticsRow.
         */
        List<ProfileRow> stats;
        /**
         * Replaced with a new list on each initChildren call.
         */
        private List<ListObject> rows;

        public StatisticsCard(Context context) {
            super(context);
        }

        @Override
        protected final CardHeader initCardHeader() {
            // The header is given only a title; its iconUrl is left as is.
            StatisticsHeaderCard header = new StatisticsHeaderCard(getContext());
            header.setTitle(ForumStatisticsFragment.this.getString(R.string.statistics));
            return header;
        }

        @Override
        protected final void initCard() {
            a(false);
        }

        @Override
        protected final List<ListObject> initChildren() {
            // Rows are rebuilt from stats on every call, so later changes to stats show the next
            // time initChildren() runs.
            rows = new ArrayList<ListObject>();

            // A null stats list throws NullPointerException here, so it must be assigned before
            // init() runs.
            for (ProfileRow stat : stats)
            {
                StatisticsRow sr = new StatisticsRow(this);
                sr.label = stat.label;
                sr.value = stat.value;
                // Every row uses the same list icon, whatever the statistic.
                sr.iconRes = R.drawable.ic_view_list_grey600_18dp;
                rows.add(sr);
            }

            return rows;
        }

        @Override
        public final View setupChildView(ListObject cardListItem, View view) {
            TextView label = (TextView) view.findViewById(R.id.row_label);
            TextView value = (TextView) view.findViewById(R.id.row_value);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);

            // Every child built by initChildren is a StatisticsRow, so this cast holds for rows
            // this card created.
            StatisticsRow row = (StatisticsRow) cardListItem;

            label.setText(row.label);
            // Shorten long values to keep the row on one line
            if (row.value.length() > 20)
            {
                value.setText(row.value.substring(0, 19) + "...");
            }
            else
            {
                value.setText(row.value);
            }
            icon.setImageResource(row.iconRes);
            // Every row icon gets the same partly transparent tint (alpha 200 of 255), whatever
            // the theme.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        @Override
        public final int getChildLayoutId() {
            // Uses the same "DARK" test as onCreateView, so the rows always match the fragment's
            // layout.
            if (appContext.configManager.appConfig.PrimaryBgColor.equals("DARK"))
            {
                return R.layout.forum_statistics_cardwithlist_item_dark;
            }
            else
            {
                return R.layout.forum_statistics_cardwithlist_item_light;
            }
        }

        /**
         * Inflates its own header layout, which is expected to hold an optional icon view and
         * title view; each is checked for null before use.
         */
        public final class StatisticsHeaderCard extends CardHeader {
            public String iconUrl;

            public StatisticsHeaderCard(Context context) {
                super(context, R.layout.forum_statistics_cardwithlist_header_info);
            }

            @Override
            public final void setupInnerViewElements(View view) {
                if (view != null) {
                    SimpleDraweeView simpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (simpleDraweeView != null) {
                        // An empty or null iconUrl hides the icon view entirely instead of loading
                        // anything.
                        if (TextUtils.isEmpty(iconUrl)) {
                            simpleDraweeView.setVisibility(View.GONE);
                        } else {
                            try {
                                // The old controller is passed in so Fresco can reuse it when the
                                // view is bound again; with auto-play off, animated images stay
                                // still. Parse or load setup errors are logged and the view keeps
                                // its current state.
                                PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build());
                                controller.setAutoPlayAnimations(false);
                                simpleDraweeView.setController(controller
                                        .setOldController(simpleDraweeView.getController()).build());
                            } catch (Exception ex) {
                                ErrorLogger.log(ex);
                            }
                        }
                    }

                    TextView titleTextView = (TextView) view.findViewById(R.id.card_header_title);
                    if (titleTextView != null) {
                        // mTitle is the value set through setTitle in initCardHeader.
                        titleTextView.setText(mTitle);
                        if (appContext.configManager.appConfig.PrimaryBgColor.equals("DARK"))
                        {
                            titleTextView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        }
                        else
                        {
                            titleTextView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }

                }
            }
        }

        /**
         * Holds the label and value copied from a ProfileRow plus the icon resource. Tapping a row
         * shows its value in a long toast, untouched by the truncation in setupChildView.
         */
        public final class StatisticsRow extends DefaultListObject {

            public String label;
            public String value;
            public int iconRes;

            public StatisticsRow(Card parentCard) {
                super(parentCard);
                // Tapping a row shows its full value
                setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public final void onItemClick(ListObject item) {
                        StatisticsRow row = (StatisticsRow) item;
                        // The application context is used for the toast, so it does not depend on
                        // the fragment still being attached when the row is tapped.
                        Toast.makeText(appContext, row.value, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }
}
