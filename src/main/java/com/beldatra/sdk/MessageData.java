package com.beldatra.sdk;

class MessageData {
	
	/**
	 * The ordinals are the SDK values, one below the server's 1..3 codes; changing the order
	 * changes how stored types are read back.
	 */
	public enum MsgType {
		CONTAINS_AUDIO_AND_PCS,
		ONLY_PCS,
		ONLY_AUDIO
	}
	
	private String mMessageID = "";
	private String mContentID = "";
	private MsgType mMessageType = MsgType.CONTAINS_AUDIO_AND_PCS;
	private long mTTLTimeStamp = 0; 
	
	public String getMessageID()
	{
		return mMessageID;
	}
	
	public void setMessageID(String aMessageID)
	{
		mMessageID = aMessageID;
	}
	
	public MsgType getMessageType()
	{
		return mMessageType;
	}
	
	/**
	 * Takes an ordinal; any value outside 0..2 throws ArrayIndexOutOfBoundsException.
	 */
	public void setMessageType(int aMessageType)
	{
		mMessageType = MsgType.values()[aMessageType];
	}
	
	public String getContentID()
	{
		return mContentID;
	}
	
	public void setContentID(String aContentID)
	{
		mContentID = aContentID;
	}
	
	public long getTTLTimeStamp()
	{
		return mTTLTimeStamp;
	}
	
	public void setTTLTimeStamp(long aTTLTimeStamp)
	{
		mTTLTimeStamp = aTTLTimeStamp;
	}
}
