/*
 * Collects the error codes Spider reports: 0 for success, -1 for a general error, negatives from
 * -100 for client-side failures and positive values for server errors. ErrorCode joins the three
 * private constant interfaces, so an implementer such as Spider can use any of them unqualified.
 * ClientError pairs each client code with a message for callbacks that return text.
 */
package com.daldavel.module.spider;

public abstract class SpiderError {
	
	private SpiderError() {
		
	}
	
	private interface CommonErrorCode {
		int SPIDER_E_ERROR = -1;
		int SPIDER_E_SUCCESS = 0;
	}
	
	private interface ClientErrorCode {
	    int SPIDER_E_NETWORK_CONNECTION_ERROR =     -100;
	    int SPIDER_E_SERVER_RESPONSE_ERROR =        -101;
	    int SPIDER_E_NOT_REGISTERED = 				-102;
	    int SPIDER_E_INVALID_JSON =         		-103;
	}
	
	private interface ServerErrorCode {
		 int SPIDER_SERVER_E_UNKNOWN =          		1;
		 int SPIDER_SERVER_E_DB_CONNECT_FAIL =  		100; 
		 int SPIDER_SERVER_E_INVALID_REQUEST =  		101;
		 int SPIDER_SERVER_E_AUTH_FAIL =   				102;
		 int SPIDER_SERVER_E_INVALID_EVENT =           	103;
		 int SPIDER_SERVER_E_INVALID_ICODE =           	104;
		 int SPIDER_SERVER_E_INVALID_USER =            	105;
		 int SPIDER_SERVER_E_INVALID_DEVICE =          	106;
		 int SPIDER_SERVER_E_UNREGISTERED_APPINFO =     107;
		 int SPIDER_SERVER_E_SYSTEM_ERROR =            	108;
	}
	
	/**
	 * Each entry reuses its ClientErrorCode value, so SPIDER_E_NOT_REGISTERED.getCode() equals the
	 * plain constant -102.
	 */
	public enum ClientError {
		SPIDER_E_NETWORK_CONNECTION_ERROR(	ClientErrorCode.SPIDER_E_NETWORK_CONNECTION_ERROR, 	"Network Connection Error"),
		SPIDER_E_SERVER_RESPONSE_ERROR(		ClientErrorCode.SPIDER_E_SERVER_RESPONSE_ERROR, 		"Server Response Error"),
		SPIDER_E_NOT_REGISTERED(			ClientErrorCode.SPIDER_E_NOT_REGISTERED, 				"Not Registered"),
		SPIDER_E_INVALID_JSON(				ClientErrorCode.SPIDER_E_INVALID_JSON,					"Invalid Json"),
		;
		
		int code;
		String message;
		
		ClientError(int code, String message) {
			this.code = code;
			this.message = message;
		}
		
		public int getCode() {
			return code;
		}
		public String getMessage() {
			return message;
		}
	}
	
	public static interface ErrorCode extends CommonErrorCode, ClientErrorCode, ServerErrorCode{
	}
}
