/*
 * Keeps a list of distinct URL strings, saves it to a private app file, and exposes it as an
 * ArrayAdapter for a dropdown. read must run before addUrl, size or getArrayAdapter, because read
 * is what creates the list. The file holds an int format number, an int count, then that many
 * modified UTF-8 strings, written by write in the order read expects.
 */
package com.spoledge.aacplayer;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class History {

    private static final int VERSION = 1;
    private static final String FILENAME = "history.dat";

    private ArrayList<String> list;
    private Context ctx;


    public History( Context ctx) {
        this.ctx = ctx;
    }

    public ArrayAdapter<String> getArrayAdapter() {
        // The adapter is built on list, so read must have run first.
        return new ArrayAdapter<String>( ctx, android.R.layout.simple_dropdown_item_1line, list);
    }

    public void addUrl( String url) {
        // Exact string equality, so a URL differing only in case is stored separately; entries
        // keep the order they were first added.
        if ( list.contains( url)) return;
        list.add( url);
    }

    public int size() {
        return list.size();
    }

    public void read() {
        // Created before the file is opened, so a missing or unreadable file leaves an empty list,
        // not null.
        list = new ArrayList<String>();

        try (DataInputStream dis = new DataInputStream( ctx.openFileInput( FILENAME))) {

            dis.readInt(); // version number is read but not used

            int sz = dis.readInt();

            // Runs exactly sz times, e.g. sz 3 reads three strings, and zero or a negative count
            // reads none. If the file ends early, the IOException is swallowed and the strings
            // read so far are kept.
            while ( --sz >= 0) {
                list.add( dis.readUTF());
            }
        }
        catch (IOException e) {}
    }

    public void write() {
        // MODE_PRIVATE replaces any existing file, so each write saves the whole list.
        try (DataOutputStream dos = new DataOutputStream( ctx.openFileOutput( FILENAME, Context.MODE_PRIVATE))) {

            dos.writeInt( VERSION);

            dos.writeInt( list.size());
            for ( String url : list) {
                dos.writeUTF( url);
            }
        }
        catch (IOException e) {}
    }
}
