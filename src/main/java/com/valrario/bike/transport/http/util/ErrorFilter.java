/*
 * Maps a numeric server result code to an ErrorCode. Code 1 gives null, meaning no error, each
 * listed code gives a fixed constant, and any other code gives DATA_ERROR carrying that code.
 */
package com.valrario.bike.transport.http.util;

import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;

public final class ErrorFilter {

	/**
	 * Callers must treat a null return as success, since only code 1 produces it.
	 */
	public static final ErrorCode filterErrorCode(int code) {
		ErrorCode errorCode = null;
		switch (code) {
		case 1:
			errorCode = null;
			break;

		case 700:
			errorCode = ErrorCode.INTERNAL_ERROR;
			break;

		case 708:
			errorCode = ErrorCode.EXPERIENCE_INVALIDATE;
			break;

		case 704:
			errorCode = ErrorCode.COOKIE_INVALID_NOBIKE;
			break;

		case 705:
			errorCode = ErrorCode.COOKIE_INVALID_NOPASS;
			break;

		case 710:
			errorCode = ErrorCode.USER_ILLEGAL;
			break;

		case 703:
			errorCode = ErrorCode.COOKIE_INVALID;
			break;

		// 703 and 706 both map to COOKIE_INVALID, so callers cannot tell them apart.
		case 706:
			errorCode = ErrorCode.COOKIE_INVALID;
			break;

		case 714:
			errorCode = ErrorCode.UPLOAD_FILE_EMPTY;
			break;

		case 701:
			errorCode = ErrorCode.UPLOAD_FILE_TOO_LARGE;
			break;

		case 713:
			errorCode = ErrorCode.UPLOAD_FILE_TYPE_ILLEGAL;
			break;

		case 711:
			errorCode = ErrorCode.UPLOAD_FILE_FAILED;
			break;

		case 1004:
			errorCode = ErrorCode.SERVER_CRASH;
			break;

		case 715:

			errorCode = ErrorCode.SENSITIVE_WORD;
			break;

		case 720:
			errorCode = ErrorCode.FORZEN_CANNOT_LOGIN;
			break;

		case 721:
			errorCode = ErrorCode.FORZEN_CANNOT_PUBLISH_MODIFY_REMOVE;
			break;

		case 723:
			errorCode = ErrorCode.FORZEN_CANNOT_COMMENT;
			break;

		case 722:
			errorCode = ErrorCode.FORZEN_CANNOT_CHAT;
			break;

		case -1:
			errorCode = ErrorCode.SERVER_ERROR;
			break;

		default:
			// any other code is treated as a data error carrying that code
			errorCode = ErrorCode.DATA_ERROR.setCode(code);
			break;
		}

		// For example, 705 returns COOKIE_INVALID_NOPASS, and 999 returns DATA_ERROR after
		// setCode(999).
		return errorCode;
	}

}
