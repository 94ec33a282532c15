/*
 * Process-wide registry that routes change notifications by content URI to DataObserver instances.
 * registerObserver adds a UriMatcher pattern under a new numeric id the first time a path is seen
 * and appends a weak reference to the observer under that id; notifyChange matches a URI to an id
 * and hands the change to each observer still reachable. A second table keyed by observer hash
 * code lets unregisterObserver find the ids to clean up, and emptied lists are pooled for reuse.
 * The public notify, register and unregister methods are synchronized on the instance.
 */
package com.valrario.bike.service.gps.data;

import android.content.UriMatcher;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import com.valrario.bike.service.gps.utils.MLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DataResolver {
    /**
     * Default authority of the two-argument registerObserver; a notified URI must carry the same
     * authority to match.
     */
    public static String AUTHORITY = "com.valrario.bike";

    public static final String TAG = "700BIKEresolver";

    private static DataResolver instance = null;
    private static final Object  obj = new Object();

    private final UriMatcher mather = new UriMatcher( UriMatcher.NO_MATCH );
    // maps an observer's hash code to the uri match ids it is registered for
    private final SparseArray<ArrayList<Integer>> observerToArray = new SparseArray<ArrayList<Integer>>();
    private final SparseArray<ArrayList<WeakReference<DataObserver>>> observers = new SparseArray<ArrayList<WeakReference<DataObserver>>>();
    /**
     * Next match id to hand out; ids run 1, 2, 3 in order of first registration of a new pattern
     * and are never reused.
     */
    private int curValidUriMatch = 1;
    /**
     * Pool of emptied observer lists, capped at MAX_RECYCLE; extra ones are dropped.
     */
    private final ArrayList<ArrayList<WeakReference<DataObserver>>> recycled = new  ArrayList<ArrayList<WeakReference<DataObserver>>>(5);
    private static final int MAX_RECYCLE = 5;

    /**
     * Lazily creates the singleton, checking again inside the lock on obj before constructing.
     */
    public static DataResolver instance(){
        if ( instance == null ){
            synchronized (obj){
                if ( instance== null ){
                    instance = new DataResolver();
                    MLog.d( TAG, "create resolver instance in thread " + Thread.currentThread().getId());
                }
            }

        }
        return instance;
    }
    public synchronized void notifyChange( Uri uri, Object obj){
        // Non-immediate delivery lets observers with an interval batch the change.
        notifyChange( uri,obj,false);
    }
	public synchronized void notifyChange( Uri uri ,  Object obj,boolean immediate) {
        if (uri == null) {
            return;
        }
        int result = mather.match(uri);
        MLog.d( TAG, "notify uri : " + uri.toString() + " :::: " + result);
        if (result == UriMatcher.NO_MATCH) {
            return;
        }

        final ArrayList<WeakReference<DataObserver>> obs = observers.get(result);
        if (obs == null) {
            return;
        }
        // References whose observers were collected are skipped here but not removed from the
        // list.
        for (final WeakReference<DataObserver> ob : obs) {
            final DataObserver o = ob.get();
            if (o != null) {
				// DataObserver.notifyChange only queues, schedules or posts, so onChange is not
				// called while this lock is held.
				o.notifyChange(uri, obj,immediate);
			}
		}
	}
    public synchronized void registerObserver( String path, DataObserver ob){
        registerObserver( AUTHORITY,path,ob);
    }
    /**
     *
     * @param path      the uri path which the observer get data
     * @param ob        the uri observer
     */
    public synchronized void registerObserver(String authority, String path, DataObserver ob) {

        // Empty paths and null observers are ignored without a log line.
        if ( TextUtils.isEmpty( path ) || ob == null ) {
            return;
        }
        final Uri uri = Uri.parse("content://" + authority + "/" + path.replaceAll("#","1").replace("*","m"));
        int result = mather.match(uri);
        MLog.d( TAG,"match result " + result + " " + uri.toString());

        ArrayList<WeakReference<DataObserver>> array ;
        // No match: the pattern gets the next id and a pooled or new list.
        if (  result == UriMatcher.NO_MATCH ) {
            array = getReusedArray();
            this.observers.put( curValidUriMatch, array);
            mather.addURI( authority, path, curValidUriMatch);
            MLog.d( TAG, "register observer : " + path + " ::: " + curValidUriMatch + " with authority " + authority);
            result = curValidUriMatch++;

        }else{
            MLog.d( TAG, "register for old URI:::" + result + " in thread " + Thread.currentThread().getId());
            array = observers.get(result);
            // The pattern stays in the matcher after unregister removes its list, so a later
            // registration finds the id with no list and takes a fresh one.
            if( array == null){
                array = getReusedArray();
            }
            this.observers.put( result, array);
        }
        array.add( new WeakReference<DataObserver>(ob) );
        // register observer id
        ArrayList<Integer> ids = observerToArray.get(ob.hashCode());
        if (ids == null) {
            ids = new ArrayList<Integer>();
            observerToArray.put(ob.hashCode(), ids);
        }
        // Registering the same observer twice for a path adds the id twice; unregister then meets
        // that id again and skips it once its list is gone.
        ids.add(result);
    }
    /**
     *
     * @param array         the emptied observer list to keep for reuse
     */
    private void recycle( ArrayList<WeakReference<DataObserver>> array){
        MLog.d( TAG, "recycle array in thread " + Thread.currentThread().getId());
        // Beyond MAX_RECYCLE the emptied list is simply not kept.
        if ( recycled.size() < MAX_RECYCLE ){
            recycled.add( array );
        }
    }
    private ArrayList<WeakReference<DataObserver>> getReusedArray(){
        ArrayList<WeakReference<DataObserver>> array;
        if(  recycled.size() < 1) {
            MLog.d( TAG, "create new array thread " + Thread.currentThread().getId());
            array = new ArrayList<WeakReference<DataObserver>>();
        }else{
            MLog.d( TAG, "reuse array thread " + Thread.currentThread().getId());
            // Takes the oldest pooled list; lists enter the pool only once empty, so the caller
            // always gets an empty list.
            array = recycled.remove( 0 );
        }
        return array;

    }
    public synchronized void unregisterObserver(DataObserver ob) {
        if (ob == null) {
            return;
        }
        // Cancels the observer's pending flush before its references are removed.
        ob.recycle();

        ArrayList<Integer> ids = observerToArray.get(ob.hashCode());
        if (ids == null) {
            return;
        }
        for( int id : ids ){
            ArrayList<WeakReference<DataObserver>>  weakObs = observers.get(id, null);
            if( weakObs == null) {
                continue;
            }
            // Matches are gathered first and removed afterwards, since removing inside the
            // for-each loop would throw ConcurrentModificationException.
            ArrayList<WeakReference<DataObserver>>  rmRefs = new ArrayList<WeakReference<DataObserver>>();
            for( WeakReference<DataObserver> observer : weakObs){
                // Identity comparison removes only this observer's references; cleared references,
                // whose get() returns null, stay.
                if (observer.get() == ob) {
                    rmRefs.add(observer);
                }
            }
            for (WeakReference<DataObserver> rmRef : rmRefs) {
                weakObs.remove(rmRef);
                MLog.d( TAG, "remove observer in thread " + Thread.currentThread().getId());
            }
            // The emptied list returns to the pool and its id loses its list, while the matcher
            // pattern and the observer's id entry remain.
            if (weakObs.size() < 1) {
                recycle( weakObs );
                observers.remove(id);
            }
        }
    }

}
