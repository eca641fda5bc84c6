// Stand-in for Google Play services' LocationSettingsRequest (not available here): the location
// requests whose settings are to be checked.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class LocationSettingsRequest {

    public static final class Builder {
        private final List<LocationRequest> mRequests = new ArrayList<>();
        private boolean mAlwaysShow;

        public Builder addLocationRequest(LocationRequest request) {
            mRequests.add(request);
            return this;
        }

        /**
         * The flag is only stored and no dialog reads it, unlike Play services, where true drops
         * the dialog's never option.
         */
        public Builder setAlwaysShow(boolean show) {
            mAlwaysShow = show;
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest(mRequests, mAlwaysShow);
        }
    }

    private final List<LocationRequest> mRequests;
    private final boolean mAlwaysShow;

    private LocationSettingsRequest(List<LocationRequest> requests, boolean alwaysShow) {
        mRequests = new ArrayList<>(requests);
        mAlwaysShow = alwaysShow;
    }
}
