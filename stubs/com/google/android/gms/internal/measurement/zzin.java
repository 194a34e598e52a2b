// Stand-in for the measurement library's client upload eligibility result.
package com.google.android.gms.internal.measurement;

public enum zzin { CLIENT_UPLOAD_ELIGIBLE, CLIENT_UPLOAD_INELIGIBLE }
