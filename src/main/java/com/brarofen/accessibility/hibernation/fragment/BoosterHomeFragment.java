/*
 * Shows the apps that can be hibernated and the apps on the white list, lets the user choose which
 * to hibernate, and starts hibernation through the accessibility service. onViewCreated loads both
 * lists on a background task, sorted by used memory, and its onPostExecute then builds the
 * summary, both list sections and the empty state. resultList is the shared selection: it starts
 * as the killable list with every row checked, and the checkbox listeners add or remove packages
 * as rows are toggled, keeping the section counters, summary and start button in step. The start
 * button hands resultList, with each package's current memory, to HibernationManager.
 */
package com.brarofen.accessibility.hibernation.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarofen.accessibility.AccessibilityHelper;
import com.brarofen.accessibility.hibernation.HibernationManager;
import com.brarofen.accessibility.hibernation.activity.AppAutoInstallSettingPopupDialogActivity;
import com.brarofen.accessibility.hibernation.activity.BoosterActivityCallback;
import com.brarofen.accessibility.hibernation.view.AccessibilityAlertDialog;
import com.brarofen.accessibility.hibernation.view.FlowLayout;
import com.brarofen.ripple_framework.util.ViewUtils;
import com.brarofen.base.utils.MemoryUtil;
import com.brarofen.base.utils.TextUtil;
import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.logv3.toolkit.LogManager;
import com.brarofen.logv3.toolkit.UriSegment;
import com.brarofen.ripple_framework.accessibility.R;
import com.brarofen.ripple_framework.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoosterHomeFragment extends Fragment {

    /**
     * Page URI tagged on the root view for the page-show log in onViewCreated.
     */
    private static final String PAGE_URI = "apps/app_launcher/superboost/main";

    private static final Long DELAY = 500L;

    /**
     * Root view from onCreateView; findViews, the list builders and the listeners look up children
     * in it.
     */
    private View view;

    /**
     * Collapsed icon strips of each section; the more arrows swap them with the detail lists.
     */
    private FlowLayout whiteIcon;

    private FlowLayout blackIcon;

    /**
     * Expanded rows with icon, label, memory and checkbox, hidden until the section's more arrow
     * is tapped.
     */
    private LinearLayout whiteDetail;

    private LinearLayout blackDetail;

    private ImageView info;

    private Button buttonStart;

    private BoosterActivityCallback callback;

    /**
     * White-list packages sorted by used memory; each row starts unchecked.
     */
    private List<String> whiteList;

    /**
     * Packages to hibernate. It is loaded from the killable list with every row checked, then
     * changed by ListListener as rows are toggled; the summary and the start button read it.
     */
    private List<String> resultList;

    /**
     * Count of resolved white-list apps that are not selected.
     */
    private int whiteAppSize = 0;

    /**
     * Count of killable-list apps that are selected.
     */
    private int blackAppSize = 0;

    /**
     * Count of selected rows across both sections; the start button is enabled only while it is
     * nonzero.
     */
    private int resultAppSize = 0;

    /**
     * Checkbox listener for one row. whiteApp picks the section, because a checked box moves that
     * section's counter in opposite directions: down for white apps, up for killable apps.
     */
    private class ListListener implements View.OnClickListener {

        private boolean whiteApp;
        private String packageName;

        public ListListener(String packageName, boolean whiteApp) {
            this.packageName = packageName;
            this.whiteApp = whiteApp;
        }

        @Override
        public void onClick(View v) {
            // Example: with 3 white apps shown, checking one adds it to resultList, drops
            // whiteAppSize to 2 and raises resultAppSize by one, so the white header reads 2 and
            // the start button is enabled.
            if (((CheckBox)v).isChecked()) {
                resultList.add(packageName);
                if (whiteApp) {
                    whiteAppSize--;
                } else {
                    blackAppSize++;
                }
                resultAppSize++;
            } else {
                resultList.remove(packageName);
                if (whiteApp) {
                    whiteAppSize++;
                } else {
                    blackAppSize--;
                }
                resultAppSize--;
            }
            if (whiteApp) {
                TextView header = (TextView) view.findViewById(R.id.white_list_title);
                header.setText(whiteAppSize + " " + getResources().getString(R.string.hibernation_white_list_header));
            } else {
                TextView header = (TextView) view.findViewById(R.id.black_list_title);
                header.setText(blackAppSize + " " + getResources().getString(R.string.hibernation_black_list_header));
            }
            // The summary recomputes total memory for the new selection on a background task.
            buildSummary();
            buttonStart.setEnabled(resultAppSize != 0);

            // Logged value is 1 for a checked box and 0 for an unchecked one; the label carries
            // the section flag and the package name.
            long value = ((CheckBox)v).isChecked() ? 1L : 0L;
            LogManager.getLogger()
                    .setModuleTag(v, Logger.Module.APP_LAUNCHER.name())
                    .setViewPackageTag(v, ViewLogPackage.Element.BUTTON,
                            ViewLogPackage.Action.SELECT, null,
                            String.valueOf(whiteApp) + " " + packageName, value)
                    .logClick(v);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without the container; the root is kept in view for the helper methods.
        view = ViewUtils.inflate(getActivity(), R.layout.hibernation_home_layout);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only an activity that implements the callback can open the onboarding page from the info
        // button.
        if (activity instanceof BoosterActivityCallback) {
            callback = (BoosterActivityCallback) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the info button does nothing once the fragment is detached.
        callback = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews();
        // The status spacers are shown on KitKat and later, where the activity tints the status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.findViewById(R.id.status_container).setVisibility(View.VISIBLE);
            view.findViewById(R.id.load_status_container).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.status_container).setVisibility(View.GONE);
            view.findViewById(R.id.load_status_container).setVisibility(View.GONE);
        }
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.showOnBoard();
                    LogManager.getLogger()
                            .setModuleTag(v, Logger.Module.APP_LAUNCHER.name())
                            .setViewPackageTag(v, ViewLogPackage.Element.BUTTON,
                                    ViewLogPackage.Action.INFORMATION, "")
                            .logClick(v);
                }
            }
        });

        // Loading runs off the main thread because sorting reads each package's used memory.
        new AsyncTask<Void, Void, Void>() {

            protected Void doInBackground(Void... param) {
                // get app info and size
                resultList = sortAppList(HibernationManager.getInstance().getKillableList());
                whiteList = sortAppList(HibernationManager.getInstance().getWhiteList());
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Skips building when the fragment lost its activity during loading, since the
                // builders use getActivity for resources and package lookups.
                if (getActivity() != null) {
                    buildSummary();
                    buildWhiteList();
                    buildBlackList();
                    showHideView();
                }
            };

        }.execute();

        LogManager.getLogger()
                .setPageUriTag(getView(), new UriSegment(PAGE_URI))
                .logPageShow(getView());
    }

    private void findViews() {
        whiteIcon = (FlowLayout) view.findViewById(R.id.white_list_icon);
        blackIcon = (FlowLayout) view.findViewById(R.id.black_list_icon);
        whiteDetail = (LinearLayout) view.findViewById(R.id.white_list_detail);
        blackDetail = (LinearLayout) view.findViewById(R.id.black_list_detail);
        info = (ImageView) view.findViewById(R.id.info);
        buttonStart = (Button) view.findViewById(R.id.button_start);
        buttonStart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogManager.getLogger()
                        .setModuleTag(v, Logger.Module.APP_LAUNCHER.name())
                        .setViewPackageTag(v, ViewLogPackage.Element.BUTTON,
                                ViewLogPackage.Action.SUBMIT, "")
                        .logClick(v);
                // Three cases: a forced turn-off shows a dialog whose button opens the settings; a
                // disabled service opens the settings directly; otherwise hibernation starts.
                if (AccessibilityHelper.isFroceTurnOff()) {
                    DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            jumpToAccessibility();
                            dialog.dismiss();
                        }
                    };
                    new AccessibilityAlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.accessibility_unable_title))
                            .setMessage(getString(R.string.accessibility_unable_message))
                            .setPositiveButton(getString(R.string.accessibility_unable_restart), dialogListener)
                            .create()
                            .show();
                } else if (!AccessibilityHelper.isAccessibilityEnabled()) {
                    jumpToAccessibility();
                } else {
                    // Memory is read for each package at tap time, so the map passed to
                    // HibernationManager holds current usage for every selected package.
                    Map<String, Long> map = new HashMap<String, Long>();
                    for (String packageName : resultList) {
                        map.put(packageName, MemoryUtil.getUsedMemory(getActivity(), packageName));
                    }
                    HibernationManager.getInstance().startHibernation(map, getActivity());
                }
            }
        });
    }

    /**
     * Opens the system accessibility settings and then starts the popup dialog activity over them.
     */
    private void jumpToAccessibility() {
        AccessibilityHelper.jumpToAccessibilitySettings(getActivity());
        final Intent settingIntent = new Intent(getActivity(),
                AppAutoInstallSettingPopupDialogActivity.class);
        getActivity().startActivity(settingIntent);
    }

    private void buildWhiteList() {
        // Reset before counting so the header matches the rows actually built.
        whiteAppSize = 0;
        // An empty white list hides the whole white section.
        if (whiteList.isEmpty()) {
            view.findViewById(R.id.white_list_header).setVisibility(View.GONE);
            view.findViewById(R.id.white_list_container).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.white_list_header).setVisibility(View.VISIBLE);
            view.findViewById(R.id.white_list_container).setVisibility(View.VISIBLE);
            TextView header = (TextView) view.findViewById(R.id.white_list_title);

            PackageManager pm = getActivity().getPackageManager();
            for (String packageName :  whiteList) {
                // A package that is no longer installed throws NameNotFoundException and is
                // skipped, so it gets no row and is not counted.
                try {
                    ApplicationInfo app = pm.getApplicationInfo(packageName,
                            PackageManager.GET_META_DATA);

                    // Each app gets two views: an icon in the collapsed strip and a full row in
                    // the detail list.
                    View vIcon = ViewUtils.inflate(getActivity(),
                            R.layout.hibernation_app_icon);
                    ImageView imageView = (ImageView) vIcon.findViewById(R.id.image);
                    imageView.setImageDrawable(app.loadIcon(pm));
                    whiteIcon.addView(vIcon);
                    whiteIcon.setVisibility(View.VISIBLE);

                    View vList = ViewUtils.inflate(getActivity(),
                            R.layout.hibernation_app_list);

                    ImageView image = (ImageView) vList.findViewById(R.id.image);
                    image.setImageDrawable(app.loadIcon(pm));

                    TextView title = (TextView) vList.findViewById(R.id.title);
                    title.setText(app.loadLabel(pm));

                    TextView subTitle = (TextView) vList.findViewById(R.id.sub_title);
                    subTitle.setText(TextUtil.formatSizeInfo(MemoryUtil.getUsedMemory(getActivity(),
                            app.packageName)));

                    CheckBox checkBox = (CheckBox) vList.findViewById(R.id.check_box);
                    // White apps start unselected, matching their absence from resultList.
                    checkBox.setChecked(false);
                    checkBox.setOnClickListener(new ListListener(packageName, true));
                    whiteDetail.addView(vList);
                    // The detail list stays hidden until the more arrow expands it.
                    whiteDetail.setVisibility(View.GONE);

                    whiteAppSize++;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            view.findViewById(R.id.white_more).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Long value;
                    // Toggles between the icon strip and the detail list; the logged value is 1
                    // when expanding and 0 when collapsing.
                    if (whiteIcon.getVisibility() == View.VISIBLE) {
                        ((ImageView)v).setImageResource(R.drawable.ic_arrow_up_grey);
                        whiteIcon.setVisibility(View.GONE);
                        whiteDetail.setVisibility(View.VISIBLE);
                        value = 1L;
                    } else {
                        ((ImageView)v).setImageResource(R.drawable.ic_arrow_down_grey);
                        whiteIcon.setVisibility(View.VISIBLE);
                        whiteDetail.setVisibility(View.GONE);
                        value = 0L;
                    }
                    LogManager.getLogger()
                            .setModuleTag(v, Logger.Module.APP_LAUNCHER.name())
                            .setViewPackageTag(v, ViewLogPackage.Element.BUTTON,
                                    ViewLogPackage.Action.EXPAND, null, "whiteList isExpand", value)
                            .logClick(v);
                }
            });

            header.setText(whiteAppSize + " " + getResources().getString(R.string.hibernation_white_list_header));
        }
    }

    private void buildBlackList() {
        // Built from resultList, so every killable app starts checked and counted as selected.
        blackAppSize = 0;
        if (resultList.isEmpty()) {
            view.findViewById(R.id.black_list_header).setVisibility(View.GONE);
            view.findViewById(R.id.black_list_container).setVisibility(View.GONE);
            // With nothing to hibernate, start stays disabled.
            buttonStart.setEnabled(false);
        } else {
            view.findViewById(R.id.black_list_header).setVisibility(View.VISIBLE);
            view.findViewById(R.id.black_list_container).setVisibility(View.VISIBLE);
            TextView header = (TextView) view.findViewById(R.id.black_list_title);

            PackageManager pm = getActivity().getPackageManager();
            for (String packageName : resultList) {
                // A package that cannot be resolved is left out of the rows and counts but remains
                // in resultList.
                try {
                    ApplicationInfo app = pm.getApplicationInfo(packageName,
                            PackageManager.GET_META_DATA);

                    View vIcon = ViewUtils.inflate(getActivity(),
                            R.layout.hibernation_app_icon);
                    ImageView imageView = (ImageView) vIcon.findViewById(R.id.image);
                    imageView.setImageDrawable(app.loadIcon(pm));
                    blackIcon.addView(vIcon);
                    blackIcon.setVisibility(View.VISIBLE);

                    View vList = ViewUtils.inflate(getActivity(),
                            R.layout.hibernation_app_list);

                    ImageView image = (ImageView) vList.findViewById(R.id.image);
                    image.setImageDrawable(app.loadIcon(pm));

                    TextView title = (TextView) vList.findViewById(R.id.title);
                    title.setText(app.loadLabel(pm));

                    TextView subTitle = (TextView) vList.findViewById(R.id.sub_title);
                    subTitle.setText(TextUtil.formatSizeInfo(MemoryUtil.getUsedMemory(getActivity(),
                            app.packageName)));

                    CheckBox checkBox = (CheckBox) vList.findViewById(R.id.check_box);
                    // Killable apps start checked, matching their presence in resultList.
                    checkBox.setChecked(true);
                    checkBox.setOnClickListener(new ListListener(packageName, false));
                    blackDetail.addView(vList);
                    blackDetail.setVisibility(View.GONE);

                    // Both counters grow for each built row; resultAppSize is raised only here,
                    // starting from its current field value.
                    blackAppSize++;
                    resultAppSize++;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // Enabled only when at least one killable row was built.
            buttonStart.setEnabled(resultAppSize != 0);
            view.findViewById(R.id.black_more).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Long value;
                    if (blackIcon.getVisibility() == View.VISIBLE) {
                        ((ImageView)v).setImageResource(R.drawable.ic_arrow_up_grey);
                        blackIcon.setVisibility(View.GONE);
                        blackDetail.setVisibility(View.VISIBLE);
                        value = 1L;
                    } else {
                        ((ImageView)v).setImageResource(R.drawable.ic_arrow_down_grey);
                        blackIcon.setVisibility(View.VISIBLE);
                        blackDetail.setVisibility(View.GONE);
                        value = 0L;
                    }
                    LogManager.getLogger()
                            .setModuleTag(v, Logger.Module.APP_LAUNCHER.name())
                            .setViewPackageTag(v, ViewLogPackage.Element.BUTTON,
                                    ViewLogPackage.Action.EXPAND, null, "KillList isExpand", value)
                            .logClick(v);
                }
            });

            header.setText(blackAppSize + " " + getResources().getString(R.string.hibernation_black_list_header));
        }
    }

    private void showHideView() {
        // Loading is over once both sections are built.
        view.findViewById(R.id.loading_view).setVisibility(View.INVISIBLE);
        // With nothing in either section, the empty-state view is shown and its exit button closes
        // the activity.
        if (resultList.isEmpty() && whiteList.isEmpty()) {
            view.findViewById(R.id.no_need_view).setVisibility(View.VISIBLE);
            view.findViewById(R.id.button_exit).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        } else {
            view.findViewById(R.id.no_need_view).setVisibility(View.INVISIBLE);
        }
    }

    private void buildSummary() {
        // A copy is passed so the task can tell whether resultList changed before it ran.
        List<String> tmpList = new ArrayList<String>(resultList);
        new CalcAsyncTask(tmpList).execute();
    }

    /**
     * Returns appList ordered by used memory, largest first, using a selection sort over parallel
     * lists. Example: A, B and C using 30, 50 and 10 come back as B, A, C. On ties the earlier
     * package comes first, since only a strictly larger value moves the pick. The removals empty
     * the input list, so callers use the returned list. An empty list is returned as is.
     */
    private List<String> sortAppList(List<String> appList) {
        if (!appList.isEmpty()) {
            List<Long> ramList = new ArrayList<Long>();

            // If the fragment loses its activity while memory is read, the list is returned in its
            // original order.
            for (String packageName : appList) {
                if (getActivity() != null) {
                    long ram = MemoryUtil.getUsedMemory(getActivity(), packageName);
                    ramList.add(ram);
                } else {
                    return appList;
                }
            }
            List<String> tmpList = new ArrayList<String>();
            int totalApp = appList.size();
            int index = 0;
            long ram;
            // Each pass finds the largest remaining value, appends its package and removes that
            // entry from both lists, so their indexes stay aligned.
            for (int num = 0; num < totalApp; num++) {
                index = 0;
                ram = ramList.get(0);
                for (int i=1; i<ramList.size(); i++) {
                    if (ram < ramList.get(i)) {
                        ram = ramList.get(i);
                        index = i;
                    }
                }
                tmpList.add(appList.get(index));
                ramList.remove(index);
                appList.remove(index);
            }
            return tmpList;
        }

        return appList;
    }

    /**
     * Sums the used memory of a resultList snapshot and writes it into the summary title.
     */
    private class CalcAsyncTask extends AsyncTask<Void, Void, Long> {

        private List<String> packageList;

        public CalcAsyncTask(List<String> list) {
            packageList = list;
        }

        protected Long doInBackground(Void... param) {
            long ram = 0;
            // A size mismatch means a later toggle changed resultList, so this run returns -1 and
            // its result is dropped, leaving the newer task to write the summary. Example: the
            // snapshot holds 2 packages, one row is unchecked before the task runs, resultList now
            // has 1, so the task returns -1.
            if (resultList.size() == packageList.size()) {
                for (String packageName : packageList) {
                    Context context = getActivity();
                    if (context != null) {
                        ram += MemoryUtil.getUsedMemory(context, packageName);
                    } else {
                        // -1 also marks a lost activity, so no summary is written.
                        return -1L;
                    }
                }
            } else {
                return -1L;
            }
            return ram;
        }

        @Override
        protected void onPostExecute(Long result) {
            // A negative result or a detached fragment leaves the title unchanged.
            if (result >= 0 && isAdded()) {
                String summary;
                // An empty selection shows the none text; otherwise the format takes the selected
                // count and the formatted memory total.
                if (resultList.isEmpty()) {
                    summary = getResources().getString(R.string.hibernation_summary_none);
                } else {
                    summary = String.format(
                            getResources().getString(R.string.hibernation_summary_content),
                            resultList.size() , TextUtil.formatSizeInfo(result));
                }

                TextView textView = (TextView) view.findViewById(R.id.title);
                textView.setText(summary);
            }
        }
    }

}
