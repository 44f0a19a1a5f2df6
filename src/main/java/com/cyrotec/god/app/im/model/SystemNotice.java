/*
 * Notice parsed from the ext of SYSTEM attachments sent by the system account and passed on to
 * IMNotifier.
 */
package com.cyrotec.god.app.im.model;

import java.io.Serializable;

public class SystemNotice implements Serializable{
    public int noticeType;
    public String title;
    public String content;
    public String ext;
}
