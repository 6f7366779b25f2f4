/*
 * This base fragment holds a visibility flag and empty hooks that subclasses override. It also
 * shows and dismisses a single ProcessDialogFragment kept in dlg.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.framgent;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pribelio.starglitch.vlogstar.vidvlog.R;

import mobi.alriro.ffplayerlib.core.MediaItemInfo;

import nobo.svideop.lib.activity.ProcessDialogFragment;

public class BaseFragment extends Fragment {
    /**
     * This holds at most one progress dialog and is null when none is shown.
     */
    protected ProcessDialogFragment dlg;
    public boolean isUserVisible;
    public void setUserVisible(boolean isUserVisible) {
        this.isUserVisible = isUserVisible;
    }

    public boolean isUserVisible() {
        return isUserVisible;
    }

    /**
     * These hooks do nothing by default. getSelectState returns an empty string.
     */
    public void notifyItemChanged(MediaItemInfo mediaItem) {
    }

    public void notifySelectDataSetChanged() {
    }

    public void selectAllCheck() {
    }

    public String getSelectState() {
        return "";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The dialog is dismissed and then also removed from the manager. Any exception is swallowed,
     * and if one happens before dlg is cleared, dlg keeps the old instance.
     */
    protected void dismissProcessDialog(FragmentManager manager) {
        try {
            if (dlg!=null) {
                dlg.dismissAllowingStateLoss();
                FragmentTransaction transaction =manager.beginTransaction();
                transaction.remove(dlg);
                transaction.commit();
                dlg = null;
            }
        }catch (Exception e){
        }
    }

    /**
     * Any existing dialog is removed first. A new one is then created with the processing text
     * under the "text" argument and shown with the tag "process". Exceptions are swallowed
     * silently.
     */
    protected void showProcessDialog(FragmentManager manager) {
        try {
            if (dlg!=null){
                FragmentTransaction transaction =manager.beginTransaction();
                transaction.remove(dlg);
                transaction.commit();
                dlg = null;
            }
            if (dlg==null){
                dlg = new ProcessDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString("text", getResources().getString(R.string.dlg_processing));
                dlg.setArguments(bundle);
            }
            dlg.show(manager, "process");
        }catch (Exception e){
        }
    }

}
