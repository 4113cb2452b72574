/*
 * Declares a fragment with no members, so it relies entirely on Fragment defaults.
 */
package com.evvirio.free.fragment;

import android.app.Fragment;

public class OldRoadRidesFragment extends Fragment {
}
