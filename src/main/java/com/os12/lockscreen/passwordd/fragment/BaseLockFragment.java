/*
 * Abstract base for lock fragments; each subclass supplies its own LockController through
 * createController.
 */
package com.os12.lockscreen.passwordd.fragment;

import android.support.v4.app.Fragment;

import com.os12.lockscreen.passwordd.controller.LockController;

public abstract class BaseLockFragment extends Fragment {


    protected abstract LockController createController();

}
