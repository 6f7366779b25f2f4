/*
 * Background kinds kept on resources and mementos; IMAGE selects a plain BgImageRes.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.resources;

public enum BgResType {
	IMAGE,TILE,COLOR,BLUR

}
