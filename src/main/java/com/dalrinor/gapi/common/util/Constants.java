package com.dalrinor.gapi.common.util;

public class Constants {

	public enum StatusType {
		kGASuccess,
		kGAURLNill,
		kGAResponseFailure,
		kGAResponseTimeout,
		kGAResponseStatusNoOK,
		kGAFileVerificationFailed,
		kGAZipExtractionFailedWithUnknownException,
		kGADBFileNotExists
	}

	/**
	 * Outcome of a file operation: a status type, a description and, for an extraction, the name
	 * of the first file taken out of the archive.
	 */
	public static class Status {

		private StatusType statusType;
		private String description;
		private String entryName;

		public Status(StatusType statusType, String description) {
			this(statusType, description, null);
		}

		public Status(StatusType statusType, String description, String entryName) {
			this.statusType = statusType;
			this.description = description;
			this.entryName = entryName;
		}

		public boolean isSuccess() {
			return statusType == StatusType.kGASuccess;
		}

		public StatusType getStatusType() {
			return statusType;
		}

		public String getDescription() {
			return description;
		}

		public String getEntryName() {
			return entryName;
		}
	}
}
