/*
 * Builds a GET URL for banners sized to a given screen and parses the XML reply into a
 * MagazineBannerResult. The reply string comes from getmStringResponse and XMLUtil turns it into a
 * DOM. getXmlContent reads Status and FailInfo first. When the status is 0 it builds one
 * BannerImageInfo per BannersList element; otherwise it passes FailInfo to setmErrorInfo. The
 * three non-URL hooks return null.
 */
package cn.prirator.magazinegirl.request;

import android.util.Log;

import cn.prirator.magazinegirl.model.BannerImageInfo;
import cn.prirator.magazinegirl.model.MagazineBannerResult;
import cn.prirator.magazinegirl.util.XMLUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetZineBannerRequest extends BaseRequest {

    private String mScreenWidth;
    private String mScreenHeight;
    
    /**
     * Leaves both sizes null, and StringBuilder appends them as the text "null" in the URL.
     */
    public GetZineBannerRequest() {
		
	}
    
	public GetZineBannerRequest(String screenWidth, String screenHeight) {
		super();
		this.mScreenWidth = screenWidth;
		this.mScreenHeight = screenHeight;
	}

	@Override
    public String initUrl() {
    	String result = "";
    	StringBuilder builder = new StringBuilder("http://api.example/mobile/ezinebanners2?");
    	// The base URL already ends in "?", so the first parameter has no leading "&"; clientType
    	// is fixed at 0.
    	builder.append("ScreenWidth=").append(mScreenWidth).append("&ScreenHeight=").append(mScreenHeight);
		builder.append("&clientType=0");
		if (builder != null) {
			result = builder.toString();
		}
    	Log.i("request_url", result);
    	return result;
	}

	@Override
	protected List<NameValuePair> initParamsList() {
		return null;
	}

	@Override
	protected String initService() {
		return null;
	}

	@Override
	protected Object initContent() throws JSONException {
		return null;
	}
    
	/**
	 * Returns null when there is no string reply; otherwise it returns whatever
	 * XMLUtil.getXmlToDoc produces.
	 */
	private Document getServerInfo() {
		Document doc = null;
		String mesInfo = getmStringResponse();
		if (mesInfo != null) {
			doc = XMLUtil.getXmlToDoc(mesInfo);
		} 
			return doc;
	}

    public MagazineBannerResult getXmlContent() {
	Document doc = getServerInfo();
	MagazineBannerResult result = null;
	if(doc != null){
	    try{
		result = new MagazineBannerResult();
		// Only the first Status element's text is used. If it is missing, the status stays as
		// MagazineBannerResult set it. Non-numeric text throws NumberFormatException, which the
		// catch below handles.
		if(doc.getElementsByTagName("Status").item(0) != null && doc.getElementsByTagName("Status").item(0).getFirstChild() != null){
			result.setStatus(Integer.parseInt(doc.getElementsByTagName("Status").item(0).getFirstChild().getNodeValue()));
		}
		if(doc.getElementsByTagName("FailInfo").item(0) != null && doc.getElementsByTagName("FailInfo").item(0).getFirstChild() != null){
			result.setFailInfo(doc.getElementsByTagName("FailInfo").item(0).getFirstChild().getNodeValue());
		}
		// Status 0 is taken as success; any other value copies FailInfo into the request's error
		// info, and the result is returned without an image list.
		if(result.getStatus() == 0){
		    List<BannerImageInfo> imageList = new ArrayList<BannerImageInfo>();
		    NodeList nl = doc.getElementsByTagName("BannersList");
		    if(nl != null){
			int j = nl.getLength();
			// Each field comes from the first matching descendant's first child text, and a tag
			// that is missing leaves that field unset.
			for(int i = 0; i < j; i++){
			    BannerImageInfo imageInfo = new BannerImageInfo();
			    Element e = (Element)nl.item(i);
			    NodeList nodeList = e.getElementsByTagName("Type");
			    if(nodeList.item(0) != null && nodeList.item(0).getFirstChild() != null){
			    	String type = nodeList.item(0).getFirstChild().getNodeValue();
			    	if(type != null){
			    		// Types are matched case-insensitively; a value other than these four
			    		// leaves the type unset.
			    		if(type.equalsIgnoreCase("main")){
				    		imageInfo.setType(BannerImageInfo.BannerImageType.main);
				    	}else if(type.equalsIgnoreCase("appStore")){
				    		imageInfo.setType(BannerImageInfo.BannerImageType.appStore);
				    	}else if(type.equalsIgnoreCase("link")){
				    		imageInfo.setType(BannerImageInfo.BannerImageType.link);
				    	}else if(type.equalsIgnoreCase("ezineClass")){
				    		imageInfo.setType(BannerImageInfo.BannerImageType.ezineClass);
				    	}
			    	}
			    }
			    nodeList = e.getElementsByTagName("ImageUrl");
			    if(nodeList.item(0) != null && nodeList.item(0).getFirstChild() != null){
			    	imageInfo.setImageUrl(nodeList.item(0).getFirstChild().getNodeValue());
			    }
			    nodeList = e.getElementsByTagName("ID");
			    if(nodeList.item(0) != null && nodeList.item(0).getFirstChild() != null){
			    	imageInfo.setmID(nodeList.item(0).getFirstChild().getNodeValue());
			    }
			    nodeList = e.getElementsByTagName("Title");
			    if(nodeList.item(0) != null && nodeList.item(0).getFirstChild() != null){
			    	imageInfo.setmTitle(nodeList.item(0).getFirstChild().getNodeValue());
			    }
			    nodeList = e.getElementsByTagName("Value");
			    if(nodeList.item(0) != null && nodeList.item(0).getFirstChild() != null){
			    	imageInfo.setValue(nodeList.item(0).getFirstChild().getNodeValue());
			    }
			    if(imageInfo != null){
			    	imageList.add(imageInfo);
			    }
			}
			result.setImageList(imageList);
			return result;
		    }
		}else{
			setmErrorInfo(result.getFailInfo());
		}
	    }catch(Exception e){
	    	// Any exception during parsing lands here and is logged. The partly filled result is
	    	// still returned below.
	    	Log.e("request_url", e.getMessage());
	    }
	}
	// Null only when no document could be built.
	return result;
    }
}
