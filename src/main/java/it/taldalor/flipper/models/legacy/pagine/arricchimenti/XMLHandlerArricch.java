/*
 * SAX handler that builds an Arrichimenti from an enrichments XML stream into
 * GlobalArricchimenti.arricch. startElement creates a fresh container at arricchimenti and a
 * current item at each arricchimento_pagina or arricchimento_package. It also opens a text buffer
 * for the elements whose text is kept and copies known attributes onto the container or current
 * item. characters fills that buffer. endElement files the text into the current item and appends
 * each finished item to the container. The arricchimenti element must come first, because item
 * creation and attribute copying both go through the global instance.
 */
package it.taldalor.flipper.models.legacy.pagine.arricchimenti;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHandlerArricch extends DefaultHandler{
	
	/**
	 * The page item under construction; it receives id, tipo and text only while boolPagina is
	 * true.
	 */
	Arrichimenti.Arricchimento_pagina pagina;
	Arrichimenti.Arricchimento_package pckage;
	/**
	 * Non-null only between the start and end of a kept text element, so text between elements is
	 * never collected.
	 */
	StringBuffer buf;
	/**
	 * True inside arricchimento_pagina; when false, id, tipo and text go to the current package
	 * item.
	 */
	boolean boolPagina;
	/**
	 * True inside a contenuto element, where a descrizione describes one media entry rather than
	 * the whole item.
	 */
	boolean boolContenuto;
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	/**
	 * Elements are matched on localName, which SAX fills in only when the parser is
	 * namespace-aware.
	 */
	@Override
	public void startElement(String p1, String localName, String p, Attributes attr) throws SAXException {
        if ("arricchimenti".equalsIgnoreCase(localName)) {
        	GlobalArricchimenti.arricch=new Arrichimenti();
        }
        else if ("arricchimento_pagina".equalsIgnoreCase(localName)) {
        	boolPagina=true;
        	pagina= GlobalArricchimenti.arricch.new Arricchimento_pagina();        	
        }else if ("arricchimento_package".equalsIgnoreCase(localName)) {
        	pckage= GlobalArricchimenti.arricch.new Arricchimento_package();        	
        }if ("descrizione".equalsIgnoreCase(localName)) {
        	buf = new StringBuffer();
		}else if ("preview".equalsIgnoreCase(localName)) {
			buf = new StringBuffer();
		}else if ("icon_path".equalsIgnoreCase(localName)) {
			buf = new StringBuffer();
		}else if ("contenuto".equalsIgnoreCase(localName)) {
			boolContenuto=true;
		}else if ("url".equalsIgnoreCase(localName)) {
			buf = new StringBuffer();
		}else if ("descrizione".equalsIgnoreCase(localName)) {
			buf = new StringBuffer();
		}
 		// Attributes are checked on every element, so a testata, edizione or issue attribute on
 		// any element overwrites the container's value.
 		if (attr.getValue("", "testata") != null) {
	    	GlobalArricchimenti.arricch.testata=attr.getValue("","testata");
  		}
 		if (attr.getValue("", "edizione") != null) {
	    	GlobalArricchimenti.arricch.edizione=attr.getValue("","edizione");
  		}
 		if (attr.getValue("", "issue") != null) {
 			GlobalArricchimenti.arricch.issue=attr.getValue("","issue");
  		}
 		if (attr.getValue("", "id") != null) {
 			if (boolPagina)
 				pagina.id=attr.getValue("","id");
 			else pckage.id=attr.getValue("","id");
  		}
 		if (attr.getValue("", "tipo") != null) {
 			if (boolPagina)
 				pagina.tipo=attr.getValue("","tipo");
 			else pckage.tipo=attr.getValue("","tipo");
  		}
 		// These page-only attributes are written to pagina in any context, so a page item must
 		// already have been started.
 		if (attr.getValue("", "pagina") != null) {
 			pagina.pagina=attr.getValue("","pagina");
  		}
 		if (attr.getValue("", "top") != null) {
 			pagina.top=attr.getValue("","top");
  		}
 		if (attr.getValue("", "left") != null) {
 			pagina.left=attr.getValue("","left");
  		}
 		if (attr.getValue("", "width") != null) {
 			pagina.width=attr.getValue("","width");
  		}
 		if (attr.getValue("", "height") != null) {
 			pagina.height=attr.getValue("","height");
  		}
 		if (attr.getValue("", "original_id") != null) {
 			pckage.original_id=attr.getValue("","original_id");
  		}
 		if (attr.getValue("", "id_package") != null) {
 			pckage.id_package=attr.getValue("","id_package");
  		}
 		if (attr.getValue("", "codice") != null) {
 			pagina.codice=attr.getValue("","codice");
  		}
 		if (attr.getValue("", "pos") != null) {
 			pagina.pos=attr.getValue("","pos");
  		}
 		
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		// Finished items are appended in document order; clearing boolPagina here sends later id,
		// tipo and text to the package branch.
		if ("arricchimento_pagina".equalsIgnoreCase(localName)) {
			GlobalArricchimenti.arricch.feedPagina.add(pagina);
			boolPagina=false;
        } else if ("arricchimento_package".equalsIgnoreCase(localName)) {
			GlobalArricchimenti.arricch.feedPackage.add(pckage);
			
		}else if ("descrizione".equalsIgnoreCase(localName)) {
	        // For an INSERTO page item, each descrizione adds one entry to the inserto
	        // descriptions, with a single space standing in for empty text.
	        if(boolPagina){
	        	if(!buf.toString().equalsIgnoreCase("")){
	        		if("INSERTO".equalsIgnoreCase(pagina.tipo)){
	        			Log.d("TAG","INSERTO "+buf.toString());
	        			pagina.pagina_inserto_descrption.add(buf.toString());
	        		}
	        	}else {
	        		if("INSERTO".equalsIgnoreCase(pagina.tipo))
        			pagina.pagina_inserto_descrption.add(" ");
	        	}
	        	// Inside contenuto, the text joins the description list that matches tipo, and
	        	// empty text adds a single space so the list stays index-aligned with its URL
	        	// list. Example: two PHOTOS urls with descriptions A and empty give
	        	// pagina_imageUrl [u1,u2] and descriptions [A," "]. Outside contenuto, the text
	        	// becomes the item's own descrizione.
	        	if(boolContenuto){
			        	if(!buf.toString().equalsIgnoreCase("")){
		        			if("PHOTOS".equalsIgnoreCase(pagina.tipo)){
		        				pagina.pagina_imageUrl_descrption.add(buf.toString());
		        			}
		        			else if("LINK".equalsIgnoreCase(pagina.tipo)){
		        				pagina.pagina_linkUrl_descrption.add(buf.toString());
		        			}
		        			else if("VIDEO".equalsIgnoreCase(pagina.tipo)){
		        				pagina.pagina_videoUrl_descrption.add(buf.toString());
		        			}
			        	}else {
			        		if("PHOTOS".equalsIgnoreCase(pagina.tipo))
			        			pagina.pagina_imageUrl_descrption.add(" ");
		        			else if("LINK".equalsIgnoreCase(pagina.tipo))
		        				pagina.pagina_linkUrl_descrption.add(" ");
		        			else if("VIDEO".equalsIgnoreCase(pagina.tipo))
		        				pagina.pagina_videoUrl_descrption.add(" ");
	        		}
	        	}
		        else
		        	pagina.descrizione=buf.toString();
	        }else
	        	if(boolContenuto){
	        		// Package descriptions follow the same contenuto rules, without INSERTO
	        		// handling; outside contenuto the text becomes pckage.descrizione.
	        		if(!buf.toString().equalsIgnoreCase("")){
	        			if("PHOTOS".equalsIgnoreCase(pckage.tipo)){
	        				pckage.pckage_imageUrl_descrption.add(buf.toString());
	        			}
	        			else if("LINK".equalsIgnoreCase(pckage.tipo)){
	        				pckage.pckage_linkUrl_descrption.add(buf.toString());
	        			}
	        			else if("VIDEO".equalsIgnoreCase(pckage.tipo)){
	        				pckage.pckage_videoUrl_descrption.add(buf.toString());
	        			}
		        	}else {
		        		if("PHOTOS".equalsIgnoreCase(pckage.tipo))
		        			pckage.pckage_imageUrl_descrption.add(" ");
	        			else if("LINK".equalsIgnoreCase(pckage.tipo))
	        				pckage.pckage_linkUrl_descrption.add(" ");
	        			else if("VIDEO".equalsIgnoreCase(pckage.tipo))
	        				pckage.pckage_videoUrl_descrption.add(" ");
        		}
	        	}
		        else
		        	pckage.descrizione=buf.toString();
	   		
		}else if ("preview".equalsIgnoreCase(localName)) {
			if(boolPagina)
				pagina.preview=buf.toString();
			else pckage.preview=buf.toString();
		}else if ("icon_path".equalsIgnoreCase(localName)) {
			// Reading an icon_path marks the item as having an icon, even when its text is empty.
			if(boolPagina){
				pagina.icon_path=buf.toString();
				pagina.icon=true;
			}else{
				pckage.icon_path=buf.toString();
				pckage.icon=true;
			}
		}else if ("contenuto".equalsIgnoreCase(localName)) {
			boolContenuto=false;
		}else if ("url".equalsIgnoreCase(localName)) {
			// Each url is routed by the current item's tipo; a tipo outside the listed values
			// drops the URL.
			if(boolPagina){
				if("PHOTOS".equalsIgnoreCase(pagina.tipo)){
					pagina.pagina_imageUrl.add(buf.toString());
				}
				else if("LINK".equalsIgnoreCase(pagina.tipo)){
					pagina.pagina_linkUrl.add(buf.toString());
				}
				else if("VIDEO".equalsIgnoreCase(pagina.tipo)){
					pagina.pagina_videoUrl.add(buf.toString());
					
				}else if("INSERTO".equalsIgnoreCase(pagina.tipo)){
					Log.d("TAG","INSERTO "+buf.toString());
					pagina.pagina_inserto.add(buf.toString());
				}
				
			}else{
				if("PHOTOS".equalsIgnoreCase(pckage.tipo)){
					pckage.pckage_imageUrl.add(buf.toString());
				}
				else if("LINK".equalsIgnoreCase(pckage.tipo)){
					pckage.pckage_linkUrl.add(buf.toString());
				}
				else if("VIDEO".equalsIgnoreCase(pckage.tipo)){
					pckage.pckage_videoUrl.add(buf.toString());
				}
			}
		}
		
		// Cleared after every end tag, so text outside the kept elements is ignored.
		buf=null;
	}

	@Override
	public void characters(char buffer[], int start, int length) {
        // characters may be called several times for one element, so chunks are appended rather
        // than assigned.
        if(buf != null)
            for (int i = start; i < start + length; i++) {
                buf.append(buffer[i]);
            }
    }
}
