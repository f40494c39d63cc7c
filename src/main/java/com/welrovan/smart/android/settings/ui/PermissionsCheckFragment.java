/*
 * Builds a settings screen with one row per permission the launcher uses, each with a check image
 * showing whether that permission is currently granted. updatePermissions fills permissionList for
 * the running API level and inflates a row for each entry into mainView; a row's list position
 * also serves as its identity in request codes. Tapping a row starts that permission's grant flow,
 * and the two result handlers re-query the affected rows and redraw their check images. A row's
 * image must be bound with updateView before updateUI can change it.
 */
package com.welrovan.smart.android.settings.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.utils.PermisssionUtils;

import java.util.ArrayList;
import java.util.List;

public class PermissionsCheckFragment extends BaseSettingFragment {

    /**
     * Rows in display order; positions here must match both the request codes built from them (994
     * + position) and the fixed positions read in onActivityResultHandle.
     */
    private final List<Permission> permissionList = new ArrayList<>();
    /**
     * Container the rows are appended to; it is replaced on each onCreateView, so rows always go
     * into the current view.
     */
    private LinearLayout mainView;

    @Override
    public void onResume() {
        // The title is set again on every resume, so it comes back when the user returns to this
        // screen; the step is skipped while no activity is attached.
        super.onResume();
        if (getActivity() != null)
            getActivity().setTitle(R.string.title_permissions);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_permissions_check, container, false);
        mainView = root.findViewById(R.id.lin_main);
        // Rows are built on every view creation, so each check image shows the grant state at that
        // moment.
        updatePermissions();
        return root;
    }

    private void updatePermissions() {
        // A view made again (back from the back stack) lists the rows anew.
        permissionList.clear();
        // Below API 23 the list holds only the notification-access row added after this block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionList.add(new Permission(R.string.permission_title_phone, R.drawable.ic_call_black_24dp, R.string.permission_desc_phone, Manifest.permission.READ_PHONE_STATE));
            permissionList.add(new Permission(R.string.permission_title_location, R.drawable.ic_place_black_24dp, R.string.permission_desc_location, Manifest.permission.ACCESS_FINE_LOCATION));
            permissionList.add(new Permission(R.string.permission_title_contact, R.drawable.ic_contacts_black_24dp, R.string.permission_desc_contact, Manifest.permission.READ_CONTACTS));
            permissionList.add(new Permission(R.string.permission_title_camera, R.drawable.ic_camera_alt_black_24dp, R.string.permission_desc_camera, Manifest.permission.CAMERA));

            // Before API 33 position 4 is external-storage read access, and from 33 on it is
            // posting notifications, so positions 5 and 6 stay overlay and write settings on
            // either branch.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                permissionList.add(new Permission(R.string.permission_title_storage, R.drawable.ic_folder_black_24dp, R.string.permission_desc_storage, Manifest.permission.READ_EXTERNAL_STORAGE));
            } else {
                permissionList.add(new Permission(R.string.permission_title_post_notification, R.drawable.ic_notifications_active, R.string.permission_desc_post_notification, Manifest.permission.POST_NOTIFICATIONS));
            }
            // "Overlay", "Write" and "Access" are tags, not Android permission names; Permission
            // routes them to their own checks and dialogs instead of the runtime permission calls.
            permissionList.add(new Permission(R.string.permission_title_overlay, R.drawable.ic_layers_black_24dp, R.string.permission_desc_overlay, "Overlay"));
            permissionList.add(new Permission(R.string.permission_title_writesetting, R.drawable.ic_settings_applications_black_24dp, R.string.permission_desc_writesetting, "Write"));
        }

        // Added last on every API level, so this is always the final row, the one request code 992
        // refreshes.
        permissionList.add(new Permission(R.string.permission_title_read_notification, R.drawable.ic_settings_badge, R.string.permission_desc_read_notification, "Access"));

        // Each row gets its list position, which its click listener later turns into a request
        // code.
        int index = 0;
        for (Permission permission : permissionList) {
            initLayout(permission, index);
            index++;
        }
    }

    private void initLayout(final Permission permission, final int position) {
        // Inflated against mainView for its layout params but not attached; addView below attaches
        // it.
        View item = getLayoutInflater().inflate(R.layout.layout_item_permission, mainView, false);
        TextView title = item.findViewById(R.id.title_perm);
        TextView desc = item.findViewById(R.id.subtitle_perm);
        ImageView check = item.findViewById(R.id.image_check);
        ImageView icon = item.findViewById(R.id.image_icon);
        mainView.addView(item);
        // The image is bound before the state is read so that updateUI has a view to draw on;
        // without updateView it would do nothing.
        permission.updateView(check);
        boolean state = permission.updateState(getActivity());
        title.setText(permission.textId);
        desc.setText(permission.descId);
        icon.setImageResource(permission.iconId);
        permission.updateUI(state);
        // The listener captures position so that a runtime request from this row comes back with
        // code 994 + position.
        item.findViewById(R.id.lin_click).setOnClickListener(v -> {
            permission.onClick(getActivity(), position);
        });
    }

    /**
     * Maps a result code to the row to refresh. On API 23 and up the list runs phone, location,
     * contacts, camera, storage or post-notifications, overlay, write settings, notification
     * access, so 990 re-checks overlay at 5, 991 write settings at 6 and 992 the last row. Any
     * other code re-checks every row.
     */
    public void onActivityResultHandle(int requestCode, int resultCode, Intent data) {
        if (requestCode == 990) {
            Permission permission = permissionList.get(5);
            permission.updateUI(permission.updateState(getActivity()));
        } else if (requestCode == 991) {
            Permission permission = permissionList.get(6);
            permission.updateUI(permission.updateState(getActivity()));
        } else if (requestCode == 992) {
            Permission permission = permissionList.get(permissionList.size() - 1);
            permission.updateUI(permission.updateState(getActivity()));
        } else {
            for (Permission permission : permissionList) {
                permission.updateUI(permission.updateState(getActivity()));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from screens started by this fragment go through the same handler.
        super.onActivityResult(requestCode, resultCode, data);
        onActivityResultHandle(requestCode, resultCode, data);
    }

    /**
     * Finds the row from the request code: camera at position 3 is requested with 997, and 997 -
     * 994 = 3. Codes that point past the last row are ignored.
     */
    public void onRequestPermissionsResultHandle(int requestCode, String[] permissions, int[] grantResults) {
        // Runtime permission requests use 994 + list position as request code
        if (requestCode >= 994) {
            int index = requestCode - 994;
            if (index < permissionList.size()) {
                Permission permission = permissionList.get(index);
                permission.updateUI(permission.updateState(getActivity()));
            }
        }
    }

    /**
     * One row: its title, icon and description resources, the permission name or tag it checks,
     * the last result of that check, and the image that shows it.
     */
    private static class Permission {
        public final int textId;
        public final int iconId;
        public final int descId;
        private final String permission;
        /**
         * Result of the latest updateState call; onClick refreshes it before deciding what to do.
         */
        private boolean check = false;
        private ImageView checkIcon;

        public Permission(int textId, int iconId, int descId, String permission) {
            this.textId = textId;
            this.iconId = iconId;
            this.descId = descId;
            this.permission = permission;
        }

        /**
         * Shows the allowed or denied image; does nothing until updateView has bound an image.
         */
        public void updateUI(boolean isCheck) {
            if (checkIcon == null) return;
            checkIcon.setImageResource(isCheck ? R.drawable.ic_settings_allowed : R.drawable.ic_settings_denied_close);
        }

        /**
         * Re-queries the grant state through PermisssionUtils, choosing the check by tag, stores
         * it in check and returns it. Any string other than the three tags is treated as an
         * Android permission name.
         */
        boolean updateState(Activity activity) {
            switch (permission) {
                case "Overlay":
                    check = PermisssionUtils.canDraw(activity);
                    break;
                case "Access":
                    check = PermisssionUtils.hasNotification(activity);
                    break;
                case "Write":
                    check = PermisssionUtils.canWrite(activity);
                    break;
                default:
                    check = PermisssionUtils.hasPermission(activity, permission);
                    break;
            }
            return check;
        }

        public void onClick(Activity activity, int position) {
            // State is read fresh, so a permission granted outside this screen shows the toast
            // instead of starting another request.
            updateState(activity);
            if (check) {
                Toast.makeText(activity, "Permission already allowed", Toast.LENGTH_LONG).show();
            } else {
                switch (permission) {
                    case "Overlay":
                        PermisssionUtils.showAlertForLockScreenOverlay(activity);
                        break;
                    case "Access":
                        PermisssionUtils.showNotificationDialog(activity);
                        break;
                    case "Write":
                        PermisssionUtils.showAlertForLockScreenWrite(activity);
                        break;
                    default:
                        // When checkPermission reports DISABLE, no runtime request is made and the
                        // user is sent to the settings screen instead.
                        if (PermisssionUtils.checkPermission(activity, permission) == PermisssionUtils.PermissionState.DISABLE) {
                            Toast.makeText(activity, "Please allow " + activity.getString(textId) + " Permission", Toast.LENGTH_LONG).show();
                            PermisssionUtils.openSetting(activity);
                        } else {
                            // Activity.requestPermissions exists only from API 23.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                activity.requestPermissions(new String[]{permission}, position + 994);
                            }
                        }
                        break;
                }
            }
        }

        /**
         * Binds the image updateUI draws on; initLayout calls this before the first updateUI.
         */
        void updateView(ImageView img) {
            checkIcon = img;
        }
    }
}
