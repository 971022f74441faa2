/*
 * Immutable value passed to Reporting.writeLogEntry, holding one processing step for one file; the
 * catalog id is an Integer, so entries without an id carry null.
 */
package com.ixrezo.content.media.processing.pipleline.reporting;

import com.ixrezo.content.media.processing.domain.ImageType;

import java.util.Date;

public final class LogEntry {

	private final String filename;
	private final Activity activity;
	private final Date activityTime;
	private final Integer skuGroupCatalogItemID;
	private final ImageType imageType;

	public LogEntry(String filename, Activity activity, Date activityTime, Integer skuGroupCatalogItemID, ImageType imageType) {
		this.filename = filename;
		this.activity = activity;
		this.activityTime = activityTime;
		this.skuGroupCatalogItemID = skuGroupCatalogItemID;
		this.imageType = imageType;
	}

	public String getFilename() {
		return filename;
	}

	public Activity getActivity() {
		return activity;
	}

	public Date getActivityTime() {
		// Returns a copy, so callers can't change the stored time; the constructor itself keeps
		// the Date it is given.
		return new Date(activityTime.getTime());
	}

	public Integer getSkuGroupCatalogItemID() {
		return skuGroupCatalogItemID;
	}

	public ImageType getImageType() {
		return imageType;
	}

	@Override
	public String toString() {
		// Used in the "++>" info lines; imageType is left out of this text.
		return "LogEntry{" +
				"filename='" + filename + '\'' +
				", activity=" + activity +
				", activityTime=" + activityTime +
				", skuGroupCatalogItemID=" + skuGroupCatalogItemID +
				'}';
	}
}
