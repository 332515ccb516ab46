/*
 * Indexes message templates stored as zip archives (".mlb") and reads, saves and deletes single
 * templates. The constructor scans the user template file and two directories. For each zip entry
 * it records a MsgEntry in folderTab, keyed by folder and then by name. Only metadata is kept;
 * getMsgFromLibrary reopens the archive to parse a template on demand. Saves and removals rebuild
 * the whole user template archive in memory, write it back, and then update folderTab to match.
 * The sorted getters read folderTab and order its keys with an insertion sort.
 */
package com.belratia.map;

import com.belratia.common.io.XReader;
import com.belratia.msg.MessageException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

final class MessageLibraryManager {

    /**
     * Shared by every instance and reassigned by each constructor; MsgEntry.isWritable compares
     * against it by reference.
     */
    static File userTemplateFile = null;
    /**
     * Maps a folder name to a Hashtable of template name to MsgEntry.
     */
    Hashtable folderTab = new Hashtable(11);
    
    /**
     * Scratch buffer for copy, allocated on first use and reused by later calls.
     */
    byte buf[];

    public MessageLibraryManager() 
    {
	
	// for user template
	File f = new File(MappingEditor.MapEditorINI);
	// The user template file sits beside the INI file and is indexed first, so a later archive
	// with the same folder and name replaces its entry in folderTab, because loadTemplates uses
	// put.
	f = new File(f.getParentFile(), "UserMessage.mlb");
	this.userTemplateFile = f;
	
	f = new File(MappingEditor.USER_DIR);
	// A load failure is printed and skipped, so one unreadable archive does not stop the rest from
	// being indexed.
	if(userTemplateFile.isFile() && userTemplateFile.exists()) {
	    try {
		loadTemplates(userTemplateFile);
	    }catch (Exception e) {
		System.out.println(e);
	    }
	}
	
	// listFiles returns null when the directory is missing or unreadable, hence the null checks.
	File[] fs = f.listFiles();
	if(fs != null) {
	    for(int i = 0; i < fs.length; i++) {
		if(fs[i].isFile() && fs[i].exists() && 
		   (fs[i].getAbsolutePath().endsWith(".mlb"))) {
		    try {
			loadTemplates(fs[i]);
		    }catch (Exception e) {
			System.out.println(e);
		    }
		}
	    }
	}

	// Archives in the lib subdirectory are indexed last, so they win when folder and name repeat.
	f = new File(MappingEditor.USER_DIR, "lib");
	fs = f.listFiles();
	if(fs != null) {
	    for(int i = 0; i < fs.length; i++) {
		if(fs[i].isFile() && fs[i].exists() && 
		   (fs[i].getAbsolutePath().endsWith(".mlb"))) {
		    try {
			loadTemplates(fs[i]);
		    }catch (Exception e) {
			System.out.println(e);
		    }
		}
	    }
	}
    }
    
    /**
     * Returns null when folder/name is not indexed or the archive no longer holds that entry. The
     * entry body, from the file it was indexed from, is parsed as UTF-8 by MapDocument.readMsgDecl
     * before the finally block closes the zip.
     */
    public MapDocument.DeclSegment getMsgFromLibrary(String folder, String name) 
	throws MessageException, IOException 
    {
	MsgEntry me = getMsgEntry(folder, name);
	if(me == null) return null;

	ZipFile zf = null;
	
	try {
		
	    zf = new ZipFile(me.file);
	    ZipEntry ze = zf.getEntry(me.folder + "/" + me.name);
	    if(ze == null) return null;
		
	    InputStream is = zf.getInputStream(ze);
	    XReader rd = XReader.createReader(is, "UTF8");
		
	    return MapDocument.readMsgDecl(rd);
		
	}finally {
	    if(zf != null) try { zf.close(); }catch (Exception e) {}
	}
    }

    /**
     * Saves msg into the user template archive as folder/name, with type and comment kept as entry
     * metadata. Every existing entry is first copied into memory, because opening the
     * ZipOutputStream truncates the file. A matching entry is replaced in place; otherwise the new
     * one is appended.
     */
    public void setMsgToLibrary(MapDocument.DeclSegment msg, String folder, 
				String name, String comment) 
	throws IOException
    {
	Vector vec = new Vector();

	if(userTemplateFile.exists()) {
	    ZipFile zf = null;
	    try { 
		zf = new ZipFile(userTemplateFile); 
	    }catch (Exception e) { // maybe, empty file
		if(userTemplateFile.length() > 0) throw new IOException(e.toString());
	    }
		
	    if(zf != null) {
		Enumeration en = zf.entries();
		while(en.hasMoreElements()) {
		    ZipEntry entry = (ZipEntry)en.nextElement();
		    MsgEntry me = new MsgEntry(entry, userTemplateFile);
		    
		    try {
			InputStream in = zf.getInputStream(entry);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			    
			copy(in, out);
			in.close();
			    
			me.content = out;
			// An entry that cannot be read fails the save before the file is rewritten.
			vec.addElement(me);
		    }catch (Exception e) {
			try { zf.close(); }catch (Exception e2) {}
			throw new IOException(e.toString());
		    }
		}
		    
		try { zf.close(); }catch (Exception e) {}
	    }
	}

	// The new entry gets the current time and refers to the user template file, so isWritable is
	// true for it.
	MsgEntry newme = new MsgEntry(folder, name, msg.getMsgType(), comment, userTemplateFile);

	ByteArrayOutputStream bufout = new ByteArrayOutputStream();
	Writer writer = new OutputStreamWriter(bufout, "UTF8");
	msg.writeTo(writer);
	writer.flush();
	
	newme.content = bufout;

	int n = vec.size();
	boolean replaced = false;
	for(int i = 0; i < n; i++) {
	    MsgEntry me = (MsgEntry)vec.elementAt(i);

	    // Example: saving folder "orders", name "PO1" over an existing "orders/PO1" keeps that
	    // entry's position in the archive.
	    if(folder.equals(me.folder) && name.equals(me.name)) {
		vec.setElementAt(newme, i);
		replaced = true;
		break;
	    }
	}
	if(!replaced) vec.addElement(newme);

	ZipOutputStream zo = null;

	// Opening the stream truncates the file; from here on its old contents exist only in vec.
	zo = new ZipOutputStream(new FileOutputStream(userTemplateFile));
	// Entry errors do not stop the loop; each is printed, and the first is kept and thrown after
	// the stream is closed, leaving folderTab unchanged.
	IOException err = null;
	n = vec.size();
	for(int i = 0; i < n; i++) {
	    try {
		MsgEntry me = (MsgEntry)vec.elementAt(i);
		if(me.content != null) {
		    zo.putNextEntry(me.getZipEntry());
		    me.content.writeTo(zo);
		    zo.closeEntry();
		    // Dropping the buffer releases the copied bytes as soon as they are written.
		    me.content = null;
		}
	    }catch (Exception e) {
		System.out.println(e);
		if(err == null) err = new IOException(e.toString());
	    }
	}
	    
	try { zo.finish(); }catch (Exception e) { System.out.println(e); if(err == null) err = new IOException(e.toString()); }
	try { zo.close(); }catch (Exception e) { System.out.println(e); if(err == null) err = new IOException(e.toString()); }
	if(err != null) throw err;


	// update
	Hashtable msgTab = (Hashtable)folderTab.get(folder);
	if(msgTab == null) {
	    msgTab = new Hashtable(31);
	    folderTab.put(folder, msgTab);
	}
	msgTab.put(name, newme);
    }

    /**
     * Rewrites the user template archive without folder/name when that name is indexed. Failures
     * are printed and the method returns without an error.
     */
    public void remove(String folder, String name) 
    {
	// not support user template
	if(!userTemplateFile.exists()) return;

	// check message
	MsgEntry msg = getMsgEntry(folder, name);
	if(msg == null) return;
	
	// rewrite user msg-library

	Vector vec = new Vector();

	ZipFile zf = null;
	try { 
	    zf = new ZipFile(userTemplateFile); 
	}catch (Exception e) { 
	    System.out.println(e);
	}
	if (zf == null) return;

	Enumeration en = zf.entries();
	String path = folder + "/" + name;
	while(en.hasMoreElements()) {
	    ZipEntry entry = (ZipEntry)en.nextElement();
	    
	    // The entry to drop is matched by its raw zip name, folder + "/" + name.
	    if(path.equals(entry.getName())) continue;
	    
	    MsgEntry me = new MsgEntry(entry, userTemplateFile);
	    
	    try {
		InputStream in = zf.getInputStream(entry);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		copy(in, out);
		in.close();
		
		me.content = out;
		vec.addElement(me);
	    }catch (Exception e) {
		// An entry that cannot be read stops the removal before the file is rewritten.
		System.out.println(e);
		try { zf.close(); }catch (Exception e2) {}
		return;
	    }
	}
	
	try { zf.close(); }catch (Exception e) {}


	ZipOutputStream zo = null;

	try {
	    zo = new ZipOutputStream(new FileOutputStream(userTemplateFile));
	}catch (Exception e) {
	    System.out.println(e);
	    return;
	}

	int n = vec.size();
	for(int i = 0; i < n; i++) {
	    try {
		MsgEntry me = (MsgEntry)vec.elementAt(i);
		if(me.content != null) {
		    zo.putNextEntry(me.getZipEntry());
		    me.content.writeTo(zo);
		    zo.closeEntry();
		    me.content = null;
		}
	    }catch (Exception e) {
		System.out.println(e);
	    }
	}
	    
	try { if(n > 0) zo.finish(); }catch (Exception e) { System.out.println(e); }
	try { zo.close(); }catch (Exception e) { System.out.println(e); }
	
	// update

	Hashtable msgTab = (Hashtable)folderTab.get(folder);
	// The folder key stays even when its table is now empty, so getFoldersByOrder still lists it.
	if(msgTab != null) msgTab.remove(name);
    }

    public MsgEntry getMsgEntry(String folder, String name) 
    {
	Hashtable msgTab = (Hashtable)folderTab.get(folder);
	if(msgTab == null) return null;

	return (MsgEntry)msgTab.get(name);
    }

    public boolean contains(String folder, String name) 
    {
	Hashtable msgTab = (Hashtable)folderTab.get(folder);
	if(msgTab == null) return false;

	return msgTab.get(name) != null;
    }

    /**
     * Folder names are sorted with String.compareTo, which is case-sensitive: "Zeta" sorts before
     * "alpha" because uppercase letters have lower UTF-16 values.
     */
    public Vector getFoldersByOrder() 
    {
	Vector vet = new Vector();
	
	Enumeration en = folderTab.keys();
	while(en.hasMoreElements()) {
	    String key = (String)en.nextElement();
	    insertByOrder(key, vet);
	}
	
	return vet;
    }

    public Vector getNamesByOrder(String folder)
    {
	Vector vet = new Vector();
	
	Hashtable msgTab = (Hashtable)folderTab.get(folder);
	if(msgTab == null) return vet;

	Enumeration en = msgTab.keys();
	while(en.hasMoreElements()) {
	    String key = (String)en.nextElement();
	    insertByOrder(key, vet);
	}
	return vet;
    }

    /**
     * Returns the MsgEntry values of one folder sorted by name; an unknown folder gives an empty
     * Vector.
     */
    public Vector getMsgEntriesByOrder(String folder)
    {
	Vector vet = new Vector();

	Hashtable msgTab = (Hashtable)folderTab.get(folder);
	if(msgTab == null) return vet;

	Enumeration en = msgTab.elements();
	while(en.hasMoreElements()) {
	    MsgEntry et = (MsgEntry)en.nextElement();
	    insertByOrder(et, vet);
	}
	return vet;
    }
    
    /**
     * Insertion step: et goes before the first element whose name is greater, so equal names keep
     * their arrival order; n insertions cost up to n*(n-1)/2 comparisons.
     */
    private void insertByOrder(MsgEntry et, Vector vec) 
    {
	int n = vec.size();
	for(int i = 0; i < n; i++) {
	    MsgEntry et1 = (MsgEntry)vec.elementAt(i);
	    if(et.name.compareTo(et1.name) < 0) {
		vec.insertElementAt(et, i);
		return;
	    }
	}
	vec.addElement(et);
	    
    }
    /**
     * Same ordering rule, applied to plain strings.
     */
    private void insertByOrder(String elem, Vector vec) 
    {
	int n = vec.size();
	for(int i = 0; i < n; i++) {
	    String s = (String)vec.elementAt(i);
	    if(elem.compareTo(s) < 0) {
		vec.insertElementAt(elem, i);
		return;
	    }
	}
	vec.addElement(elem);
    }

    /**
     * Indexes every entry of file without reading entry bodies; the zip is closed even when
     * iteration throws.
     */
    private void loadTemplates(File file)
	throws IOException, ZipException
    {
	ZipFile zf = new ZipFile(file);
	try {
	
	Enumeration en = zf.entries();
	while(en.hasMoreElements()) {
	    ZipEntry entry = (ZipEntry)en.nextElement();
	    
	    MsgEntry me = new MsgEntry(entry, file);
	    
	    Hashtable msgTab = (Hashtable)folderTab.get(me.folder);
	    if(msgTab == null) {
		msgTab = new Hashtable();
		folderTab.put(me.folder, msgTab);
	    }
	    
	    msgTab.put(me.name, me);
	}
	}finally {
	    zf.close();
	}
    }

    /**
     * Copies until read returns -1; neither stream is closed here.
     */
    private void copy(InputStream in, OutputStream out)
	throws IOException
    {
	if(buf == null) buf = new byte[1024];
	
	int n;
	while((n = in.read(buf)) >= 0) {
	    out.write(buf, 0, n);
	}
    }

    /**
     * Metadata for one archive entry; content holds the entry bytes only while an archive is being
     * rewritten.
     */
    static class MsgEntry {

	String folder;
	String name;
	String type;
	long time;
	String comment;
	File file;
	ByteArrayOutputStream content;

	MsgEntry(String folder, String name, String type, String comment, File file) {
	    this.folder = folder;
	    this.name = name;
	    this.type = type;
	    this.comment = comment;
	    this.time = System.currentTimeMillis();
	    this.file = file;
	}

	/**
	 * Splits the zip name at the first '/', or at the first '\\' when there is none: "orders/PO1"
	 * gives folder "orders" and name "PO1". A name with no separator, or one starting with a
	 * separator, becomes both folder and name.
	 */
	MsgEntry(ZipEntry entry, File file) {
	    String id = entry.getName();
	    int k = id.indexOf('/');
	    if(k < 0) k = id.indexOf('\\');

	    if(k > 0) {
		this.folder = id.substring(0, k);
		this.name = id.substring(k + 1);
	    }else {
		this.folder = id;
		this.name = id;
	    }

	    this.time = entry.getTime();
	    this.file = file;

	    String s = null;

	    // The metadata comes from the extra field decoded as UTF-8 when present, otherwise from
	    // the entry comment, and is split at the first '/'. "INVOICE/monthly" gives type "INVOICE"
	    // and comment "monthly"; without a '/', the whole string is the type and comment is empty.
	    byte[] cdata = entry.getExtra();
	    if(cdata != null) {
		try {
		    s = new String(cdata, "UTF8");
		}catch (Exception e) {}
	    }else{
		s = entry.getComment();
	    }
	    if(s != null) {
		k = s.indexOf('/');
		if(k > 0) {
		    this.type = s.substring(0, k);
		    this.comment = s.substring(k + 1);
		}else {
		    this.type = s;
		    this.comment = "";
		}
	    }
	}

	ZipEntry getZipEntry() {
		
	    ZipEntry entry = new ZipEntry(folder + "/" + name);
	    
	    entry.setTime(time);
	    // Both null gives no comment; a single null becomes empty, so type "X" with a null comment
	    // is stored as "X/".
	    String s = (type == null && comment == null) ? null
		: (type == null ? "" : type) + "/" + (comment == null ? "" : comment);

	    // Kept as the entry comment: raw text in the extra field is no valid extra-field block,
	    // and current JDKs refuse to open such a zip file.
	    entry.setComment(s);

	    return entry;
	}

	/**
	 * Reference comparison: only entries built with the same File object as userTemplateFile
	 * count, not another File with an equal path.
	 */
	boolean isWritable() {
	    return MessageLibraryManager.userTemplateFile == file;
	}
    }
}
