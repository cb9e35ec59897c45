/*
 * Makes one guide page per permission id. newInstance stores the id in the arguments, onCreateView
 * picks the page text and wires its button to request the Android permissions resolved from that
 * id, and the result callback checks those permissions again before broadcasting. A pager can also
 * fade the page through setPageOffset while it scrolls.
 */
package ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melnerex.golfcoursebuilder.R;

import permission.PermissionCheck;
import permission.PermissionIds;

/**
 * One page of the permissions guide: why a permission is needed, and a button that asks for it.
 * Once it is granted the page sends the local PERMISSION_GRANTED_BROADCAST.
 */
public class PermissionFragment extends Fragment {
    private static final String KEY_PERMISSION_ID = "KEY_PERMISSION_ID";
    /**
     * Only one request is ever made from this page, so the code is not compared in the result
     * callback.
     */
    private static final int REQUEST_CODE = 1;

    public static PermissionFragment newInstance(String permissionId) {
        PermissionFragment fragment = new PermissionFragment();
        Bundle args = new Bundle();
        args.putString(KEY_PERMISSION_ID, permissionId);
        // The id goes into the arguments rather than a field, so a page the system rebuilds keeps
        // the same id.
        fragment.setArguments(args);
        return fragment;
    }

    private String getPermissionId() {
        // requireArguments throws when the page was made without newInstance.
        return requireArguments().getString(KEY_PERMISSION_ID);
    }

    /** Fades the page: 1 shows it fully, 0 hides it. */
    public void setPageOffset(float offset) {
        // Before onCreateView runs, or after the view is destroyed, there is nothing to fade, so
        // the call does nothing.
        if (getView() != null) {
            getView().setAlpha(offset);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_permission, container, false);
        ((TextView) view.findViewById(R.id.permissionText)).setText(
                PermissionIds.CAMERA.equals(getPermissionId()) ? R.string.permission_camera : R.string.permission_location);
        view.findViewById(R.id.permissionButton).setOnClickListener(
                v -> requestPermissions(PermissionIds.resolve(getPermissionId()), REQUEST_CODE));
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The result arrays are not read. The whole group is checked again instead, so for
        // location both fine and coarse must be granted before the broadcast is sent.
        if (PermissionCheck.hasPermissions(requireContext(), PermissionIds.resolve(getPermissionId()))) {
            LocalBroadcastManager.getInstance(requireContext())
                    .sendBroadcast(new Intent("PERMISSION_GRANTED_BROADCAST"));
        }
    }
}
