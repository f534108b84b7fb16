package com.beldatra.sdk;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Reads the server's reply to one request and tells its listener: the XML document of a reply
 * whose status is OK, else the result code of the failure.
 */
class SRCallbackWrapper implements Runnable {

	private static final String TAG = "SRCallbackWrapper";
	private static final String ATTRIBUTE_STATUS = "status";
	private static final String ATTRIBUTE_CODE = "code";

	private IRequestListener mListener;
	private HttpResponse mResponse;

	public SRCallbackWrapper(IRequestListener aListener) {
		mListener = aListener;
	}

	/**
	 * @param aResponse The server's response, null when none came.
	 */
	public void setResponse(HttpResponse aResponse) {
		mResponse = aResponse;
	}

	@Override
	public void run() {
		// Checked in order: response, HTTP status, body, XML, then the status attribute. Each path
		// tells the listener once.
		if (mResponse == null) {
			fail(BeldaTraCommon.ResultCode.NetworkError, "No response from server");
			return;
		}
		int status = mResponse.getStatusLine().getStatusCode();
		if (status != HttpStatus.SC_OK) {
			fail(BeldaTraCommon.ResultCode.RequestFailed, "HTTP status " + status);
			return;
		}

		String body;
		try {
			// A reply without an entity counts as empty.
			body = mResponse.getEntity() == null ? "" : EntityUtils.toString(mResponse.getEntity(), "UTF-8");
		} catch (Exception e) {
			fail(BeldaTraCommon.ResultCode.NetworkError, e.toString());
			return;
		}
		// A body of only white space counts as empty too.
		if (body.trim().length() == 0) {
			fail(BeldaTraCommon.ResultCode.EmptyResponseFromServer, "Empty response from server");
			return;
		}

		Document document;
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(body)));
		} catch (Exception e) {
			fail(BeldaTraCommon.ResultCode.ParseDataFail, e.toString());
			return;
		}

		Element root = document.getDocumentElement();
		// Constant first: if getValue gives null, the check is simply false.
		if (BeldaTraSettings.STATUS_OK.equals(XmlParser.getValue(root, ATTRIBUTE_STATUS))) {
			mListener.onDataReceived(document);
		} else {
			// The failure's code is a ResultCode name; one that the SDK does not know counts as a
			// failed request.
			BeldaTraCommon.ResultCode code = BeldaTraCommon.ResultCode.RequestFailed;
			try {
				// valueOf needs the exact, case-sensitive constant name.
				code = BeldaTraCommon.ResultCode.valueOf(XmlParser.getValue(root, ATTRIBUTE_CODE));
			} catch (IllegalArgumentException e) {
				SARLog.w("BeldaTraSDK", TAG + ": unknown result code " + XmlParser.getValue(root, ATTRIBUTE_CODE));
			}
			// The root's text becomes the failure's message.
			fail(code, XmlParser.getNodeText(root));
		}
	}

	private void fail(BeldaTraCommon.ResultCode aCode, String aMessage) {
		SARLog.w("BeldaTraSDK", TAG + ": " + aCode + " : " + aMessage);
		mListener.onDataFailed(aCode, aMessage);
	}
}
