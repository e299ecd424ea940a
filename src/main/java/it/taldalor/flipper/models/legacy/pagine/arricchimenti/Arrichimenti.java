/*
 * Collects the enrichments of one issue: page-anchored items go in feedPagina, package items go in
 * feedPackage, and the container also records the testata, edizione and issue they belong to. Both
 * item classes are non-static inner classes, so they are created through an Arrichimenti instance,
 * as XMLHandlerArricch does with the global one. Each item keeps its media URLs and their
 * descriptions in parallel lists. Index i of a description list belongs to index i of the matching
 * URL list, and the package toString depends on that pairing.
 */
package it.taldalor.flipper.models.legacy.pagine.arricchimenti;

import java.util.ArrayList;
import java.util.Iterator;

public class Arrichimenti {
    public ArrayList<Arricchimento_pagina> feedPagina;
    public ArrayList<Arricchimento_package> feedPackage;
    public String testata;
    public String edizione;
    public String issue;

    public Arrichimenti(){
        this.feedPagina= new ArrayList<Arrichimenti.Arricchimento_pagina>();
        this.feedPackage= new ArrayList<Arrichimenti.Arricchimento_package>();
    }

    /**
     * One enrichment anchored on a page; pagina, top, left, width and height hold the raw
     * attribute strings, not parsed numbers.
     */
    public class Arricchimento_pagina{
        public String id;
        public String tipo;
        public String descrizione;
        public String preview;
        public String codice;
        public String icon_path;
        /**
         * Becomes true only after an icon_path element has been read for this item.
         */
        public boolean icon=false;
        public String pagina;
        public String top;
        public String left;
        public String width;
        public String height;
        public ArrayList<String> pagina_imageUrl;
        public ArrayList<String> pagina_imageUrl_descrption;

        public ArrayList<String> pagina_videoUrl;
        public ArrayList<String> pagina_videoUrl_descrption;

        public ArrayList<String> pagina_linkUrl;
        public ArrayList<String> pagina_linkUrl_descrption;
        public ArrayList<String> pagina_inserto;
        public ArrayList<String> pagina_inserto_descrption;
        public String pos;

        /**
         * All eight lists start empty, so appends during parsing never meet a null list.
         */
        public Arricchimento_pagina(){
            codice=null;
            icon_path =null;
            icon = false;

            pagina_imageUrl = new ArrayList<String>();
            pagina_videoUrl = new ArrayList<String>();
            pagina_linkUrl = new ArrayList<String>();
            pagina_inserto =new ArrayList<String>();


            pagina_imageUrl_descrption= new ArrayList<String>();
            pagina_videoUrl_descrption= new ArrayList<String>();
            pagina_linkUrl_descrption= new ArrayList<String>();
            pagina_inserto_descrption= new ArrayList<String>();
        }
}

    /**
     * An enrichment item that belongs to a package rather than to a page position, identified by
     * id, original_id and id_package.
     */
    public class Arricchimento_package{
        public String id;
        public String tipo;
        public String original_id;
        public String id_package;
        public String descrizione;
        public String preview;
        public String icon_path;
        public boolean icon;
        public ArrayList<String> pckage_imageUrl;
        public ArrayList<String> pckage_imageUrl_descrption;
        public ArrayList<String> pckage_videoUrl;
        public ArrayList<String> pckage_videoUrl_descrption;
        public ArrayList<String> pckage_linkUrl;
        public ArrayList<String> pckage_linkUrl_descrption;

        public Arricchimento_package(){
            icon_path =null;
            icon = false;

            pckage_imageUrl= new ArrayList<String>();
            pckage_imageUrl_descrption= new ArrayList<String>();
            pckage_videoUrl= new ArrayList<String>();
            pckage_videoUrl_descrption= new ArrayList<String>();
            pckage_linkUrl= new ArrayList<String>();
            pckage_linkUrl_descrption= new ArrayList<String>();
        }
        @Override
        public String toString() {
            String toRet="[";
            toRet+=id+","+tipo+","+original_id+","+id_package+","+descrizione+","+preview;
            String url;
            String desc;

            if (this.tipo.equals("VIDEO")){
                Iterator<String> iter_p1 = this.pckage_videoUrl.iterator();
                Iterator<String> iter_p2 = this.pckage_videoUrl_descrption.iterator();
                while(iter_p1.hasNext()){
                    url=iter_p1.next();
                    desc=iter_p2.next();
                    toRet+="["+url+","+(desc==null?"":desc)+"]";
                }
            }if (this.tipo.equals("LINK")){
                Iterator<String> iter_p1 = this.pckage_linkUrl.iterator();
                Iterator<String> iter_p2 = this.pckage_linkUrl_descrption.iterator();
                while(iter_p1.hasNext()){
                    url=iter_p1.next();
                    desc=iter_p2.next();
                    toRet+="["+url+","+(desc==null?"":desc)+"]";
                }
            }
            if (this.tipo.equals("PHOTOS")){
                Iterator<String> iter_p1 = this.pckage_imageUrl.iterator();
                Iterator<String> iter_p2 = this.pckage_imageUrl_descrption.iterator();
                while(iter_p1.hasNext()){
                    url=iter_p1.next();
                    desc=iter_p2.next();
                    toRet+="["+url+","+(desc==null?"":desc)+"]";
                }
            }

            toRet+="]";
            return toRet;
        }
    }
}
