package cn.prirator.magazinegirl.request;

public interface Request {

	
	/**
	 * Status codes: SUCCESS is 0 and FAILED is 1, matching what getStatus returns.
	 */
	public enum RequestStatus{
		SUCCESS(0),
		FAILED(1);
		
		private int mValue;
		
		private RequestStatus(int value) {
			mValue = value;
		}

		/**
		 * @param value
		 * @return true if param value equals the enum value.
		 * */
		public boolean is(int value) {
			return (value == mValue);
		}
		
		public int value() {
			return mValue;
		}
	}
	
	/**
	 * @return return true if current request success, and return false otherwise
	 * */
	public abstract boolean success();

	/**
	 * @return return 0 if current request success, and return 1 otherwise
	 * */
	public abstract int getStatus();

	/**
	 * @return return error message
	 * */
	public abstract String getMessage();

	/**
	 * @return return response data or null
	 * */
	public abstract Object getData();

	public abstract int getCode();

	public abstract void setService(String service);

	public abstract void setContent(Object content) throws Exception;

	public abstract void setResponseString(String responseString) throws Exception;

	public abstract void setResponse(String response) throws Exception;
}
