package com.dorvofen.alerts.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A wrapper for the PUSH alert custom payload.
 */
public class PwAlertExtras implements Parcelable {
	/**
	 * Keys looked up in the incoming payload Bundle. Renaming one means parseExtra no longer finds
	 * that value.
	 */
	public static final String DATA_ALERT = "data.alert",
			DATA_COLLAPSEKEY = "data.collapseKey",
			COLLAPSEKEY = "collapse_key", FROM = "from", DATA_PID = "data.pid",
			DATA_PUSH_TYPE = "data.pushType";

	private String dataAlert;
	private String dataCollapseKey;
	private String collapseKey;
	private String from;
	private String dataPID;
	private int dataPushType;

	/**
	 * Kept so writeToParcel can send the whole payload, including keys that are not parsed into
	 * fields.
	 */
	private Bundle rawBundle;

	public PwAlertExtras() {
		// no-op
	}

	public PwAlertExtras(Bundle extra) {
		parseExtra(extra);
	}

	/**
	 * A null bundle leaves every field as it was. A non-null one overwrites all fields, so any key
	 * it lacks becomes null, unless its push type fails to parse, which changes nothing.
	 */
	public void parseExtra(Bundle extra) {
		if (extra != null) {
			// The push type arrives as a string. If it is absent or not a decimal integer,
			// parseInt throws NumberFormatException before any field or rawBundle is replaced.
			this.dataPushType = Integer.parseInt(extra.getString(PwAlertExtras.DATA_PUSH_TYPE));
			this.dataAlert = extra.getString(PwAlertExtras.DATA_ALERT);
			this.dataCollapseKey = extra.getString(PwAlertExtras.DATA_COLLAPSEKEY);
			this.collapseKey = extra.getString(PwAlertExtras.COLLAPSEKEY);
			this.from = extra.getString(PwAlertExtras.FROM);
			this.dataPID = extra.getString(PwAlertExtras.DATA_PID);

			// Keep a copy of the raw bundle
			rawBundle = new Bundle(extra);
		}

	}

	public String getAlertMessage() {
		return dataAlert;
	}

	public String getDataCollapseKey() {
		return dataCollapseKey;
	}

	public String getCollapseKey() {
		return collapseKey;
	}

	public String getFrom() {
		return from;
	}

	public String getDataPID() {
		return dataPID;
	}

	public int getDataPushType() {
		return dataPushType;
	}

	public Bundle getRawBundle() {
		return rawBundle;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Parsed fields are rebuilt from the bundle rather than read one by one. A null bundle yields
	 * an object with all defaults.
	 */
	public static final Creator<PwAlertExtras> CREATOR = new Creator<PwAlertExtras>() {
		@Override
		public PwAlertExtras createFromParcel(Parcel source) {
			return new PwAlertExtras(source.readBundle());
		}

		@Override
		public PwAlertExtras[] newArray(int size) {
			return new PwAlertExtras[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the raw bundle is written, so this must stay in step with createFromParcel, which
		// re-parses it.
		dest.writeBundle(rawBundle);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		PwAlertExtras that = (PwAlertExtras) o;

		if (dataPushType != that.dataPushType)
			return false;
		if (collapseKey != null ? !collapseKey.equals(that.collapseKey)
				: that.collapseKey != null)
			return false;
		if (dataAlert != null ? !dataAlert.equals(that.dataAlert)
				: that.dataAlert != null)
			return false;
		if (dataCollapseKey != null ? !dataCollapseKey
				.equals(that.dataCollapseKey) : that.dataCollapseKey != null)
			return false;
		if (dataPID != null ? !dataPID.equals(that.dataPID)
				: that.dataPID != null)
			return false;
		if (from != null ? !from.equals(that.from) : that.from != null)
			return false;
		if (!sameContent(rawBundle, that.rawBundle))
			return false;

		return true;
	}

	/**
	 * Bundle has no equals of its own, so the raw bundles are compared key by key.
	 */
	private static boolean sameContent(Bundle a, Bundle b) {
		if (a == null || b == null)
			return a == b;
		if (!a.keySet().equals(b.keySet()))
			return false;
		for (String key : a.keySet()) {
			Object value = a.get(key);
			if (value != null ? !value.equals(b.get(key)) : b.get(key) != null)
				return false;
		}
		return true;
	}

	/**
	 * Uses the same fields as equals, so equal objects get equal hash codes.
	 */
	@Override
	public int hashCode() {
		int result = dataAlert != null ? dataAlert.hashCode() : 0;
		result = 31 * result
				+ (dataCollapseKey != null ? dataCollapseKey.hashCode() : 0);
		result = 31 * result
				+ (collapseKey != null ? collapseKey.hashCode() : 0);
		result = 31 * result + (from != null ? from.hashCode() : 0);
		result = 31 * result + (dataPID != null ? dataPID.hashCode() : 0);
		result = 31 * result + dataPushType;
		result = 31 * result + (rawBundle != null ? rawBundle.keySet().hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "PwAlertExtras{" + "dataAlert='" + dataAlert + '\''
				+ ", dataCollapseKey='" + dataCollapseKey + '\''
				+ ", collapseKey='" + collapseKey + '\'' + ", from='" + from
				+ '\'' + ", dataPID='" + dataPID + '\'' + ", dataPushType="
				+ dataPushType + ", rawBundle=" + rawBundle + '}';
	}
}
