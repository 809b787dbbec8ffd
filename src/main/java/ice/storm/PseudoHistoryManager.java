/*
 * Keeps back and forward history for each window as stacks of PseudoViewport trees. Each node
 * holds a history id, URL, optional post data and a pilot snapshot, and its children stand for
 * nested viewports. Stacks are keyed by the history id of the topmost ancestor viewport, so all
 * frames of one window share one pair of stacks. goingSomewhere records each finished load in
 * currentLocation and the current tree, pushing the tree being left onto the back stack. do_go
 * moves trees between the stacks, and applyPV then loads only the viewports whose content differs.
 * Loads started from history are marked in hacklocs so they don't push history again, and
 * propertyChange finishes queued child loads and snapshot restores when load events arrive.
 */
package ice.storm;

import ice.pilots.html4.DNode;
import ice.pilots.html4.ThePilot;

import java.beans.PropertyChangeEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

/**
*
* Deal with the issues relating to making history a moveable target.
*
*/
public class PseudoHistoryManager implements HistoryManager
{
	/**
	 * Default for both limits; getStackForViewport trims at most one oldest entry per lookup once
	 * a stack is over its limit.
	 */
	private final int LIMIT = 50; 
	private int backHistorySize = LIMIT;
	private int forwardHistorySize = LIMIT;

	protected StormBase base;
	/**
	 * Stacks keyed by top-level history id, newest tree on top (end of the Vector).
	 */
	private Hashtable backhash = new Hashtable();
	/**
	 * Same keying as backhash; emptied for every viewport whenever goingSomewhere records a new
	 * navigation.
	 */
	private Hashtable fwdhash  = new Hashtable();
	/**
	 * Current tree keyed by history id; putcurrent stores whole trees only under top-level ids,
	 * and nested viewports are reached through getCurrentPseudoViewport's fallback.
	 */
	private Hashtable currentPseudo   = new Hashtable();	
	/**
	 * Keyed by viewport id, not history id; holds the last loaded location and its post data.
	 */
	private Hashtable currentLocation = new Hashtable();	
	/**
	 * Trees whose children must be applied once this history id's own content has changed;
	 * consumed in propertyChange.
	 */
	private Hashtable applyPVqueue    = new Hashtable();	
	/**
	 * Trees whose snapshots are restored when a contentLoading or goToAnchor "end" event arrives;
	 * only applyPV fills it.
	 */
	private Hashtable snapshotqueue   = new Hashtable();
	/**
	 * Keyed by viewport id, value is the URL a history-driven load is expected to report.
	 */
	private Hashtable hacklocs        = new Hashtable(); // make sure scripted goTo's don't mess up history	

	public PseudoHistoryManager(StormBase sb)
	{
		base = sb;
	}

	public void setBackHistorySize(int limit)
	{
		backHistorySize = limit;
	}

	public void setForwardHistorySize(int limit)
	{
		forwardHistorySize = limit;
	}

	public int getBackHistorySize() 
	{
		return backHistorySize;
	}

	public int getForwardHistorySize() 
	{
		return forwardHistorySize;
	}

	/**
	 * Returns the stack bottom to top, so index 0 is the oldest entry; null only when no viewport
	 * has that name. The lookup may create an empty stack or trim one old entry.
	 */
	public HistoryEntry[] do_getEntries(String viewportId, Hashtable hash)
	{
		HistoryEntry[] rtrn = null;
		Viewport v = base.findViewportByName(viewportId);
		Stack stack = getStackForViewport(v, hash);
		if (stack != null) {
			int sz = stack.size();
			rtrn = new HistoryEntry[sz];
			for (int i = 0; i < sz; i++) {
				rtrn[i] = (PseudoViewport)stack.elementAt(i);
			}
		}
		return rtrn;
	}

	public HistoryEntry[] getBackEntries(String viewportId)
	{
		return do_getEntries(viewportId, backhash);
	}

	public HistoryEntry[] getForwardEntries(String viewportId)
	{
		return do_getEntries(viewportId, fwdhash);
	}

	private String[] do_getHistory(String viewportId, Hashtable hash)
	{
		String[] rtrn = null;
		Viewport v = base.findViewportByName(viewportId);
		Stack stack = getStackForViewport(v, hash);
		if (stack != null) {
			int sz = stack.size();
			rtrn = new String[sz];
			for (int i = 0; i < sz; i++) {
				rtrn[i] = ((PseudoViewport)stack.elementAt(i)).url;
			}
		}
		return rtrn;
	}

	public String[] getForwardHistory(String viewportId)
	{
		return do_getHistory(viewportId, fwdhash);
	}

	public String[] getBackHistory(String viewportId)
	{
		return do_getHistory(viewportId, backhash);
	}

	/**
	 * The viewport must exist. The index is clamped to the stack size, so a too-large index
	 * appends as newest, and it must not be negative. The entry carries the viewport's own history
	 * id, though it goes into the top-level viewport's stack.
	 */
	private HistoryEntry do_addToHistory(String viewportId, String url, int index, Hashtable hash)
	{
		HistoryEntry entry = null;
		Viewport v = base.findViewportByName(viewportId);
		String hid = v.getHistoryId();
		Stack stack = getStackForViewport(v, hash);
		if (stack != null) {
			int sz = stack.size();
			index = Math.min(index, sz);
			entry = new PseudoViewport(hid, url);
			stack.insertElementAt(entry, index);
		}
		return entry;
	}

	public HistoryEntry addToBackHistory(String viewportId, String url, int index)
	{
		return do_addToHistory(viewportId, url, index, backhash);
	}

	public HistoryEntry addToForwardHistory(String viewportId, String url, int index)
	{
		return do_addToHistory(viewportId, url, index, fwdhash);
	}

	/**
	* Clears all history stacks for all viewports.
	*/
	public void clearAllHistories()
	{
		// Disposes every tree before dropping the tables; currentPseudo and currentLocation are
		// left as they are.
		Enumeration anEnum = backhash.elements(); 
		while (anEnum.hasMoreElements()) {
			Stack s = (Stack)anEnum.nextElement();
			do_clear(s);
		}
		anEnum = fwdhash.elements(); 
		while (anEnum.hasMoreElements()) {
			Stack s = (Stack)anEnum.nextElement();
			do_clear(s);
		}
		backhash.clear();
		fwdhash.clear();
		hacklocs.clear();
		applyPVqueue.clear();
		snapshotqueue.clear();
	}

	/**
	* Clears the back and forward stacks for the given viewport.
	*/
	public void clearHistoryForViewport(Viewport v)
	{
		// Stacks are looked up under this viewport's own history id, while currentLocation is
		// keyed by its viewport id.
		String hid = v.getHistoryId();
		Stack b = (Stack)backhash.get(hid);
		Stack f = (Stack)fwdhash.get(hid);
		do_clear(b);
		do_clear(f);
		backhash.remove(hid);
		fwdhash.remove(hid);
		currentPseudo.remove(hid); 
		currentLocation.remove(v.getId());		
		hacklocs.remove(hid);
		applyPVqueue.remove(hid);
		snapshotqueue.remove(hid);
	}

	/**
	 * Disposing a tree also unlinks and clears all its descendants; null stacks are ignored.
	 */
	private void do_clear(Stack stack)
	{
		if (stack == null) {
			return;
		}
		while (!stack.isEmpty()) {
			PseudoViewport p = (PseudoViewport)stack.pop();			
			if (p != null) {
				p.dispose();
			}
		}
	}

	public String getCurrentLocation(String viewportId)
	{
		CurrentRecord cr = (CurrentRecord)currentLocation.get(viewportId);		
		if (cr == null) {
			return null;
		} else {
			return cr.loc;
		}
	}

	private byte[] getCurrentPostData(String viewportId)
	{
		CurrentRecord cr = (CurrentRecord)currentLocation.get(viewportId);		
		if (cr == null) {
			return null;
		} else {
			return cr.postData;
		}
	}

	/**
	 * Snapshots of the whole current tree are taken before reloadPV replaces any content. Only a
	 * history id with its own current entry (a top-level viewport) gets past the null check.
	 */
	public void reload(String viewportId)
	{
		Viewport viewport = base.findViewportByName(viewportId);
		PseudoViewport pseudoViewport = (PseudoViewport)currentPseudo.get(viewport.getHistoryId());
		
		if (pseudoViewport == null) {
			return;
		}
		recordSnapshots(pseudoViewport);
		
		reloadPV( pseudoViewport );
		applySnapshots( pseudoViewport );
	}

	/**
	 * Makes url the current entry for viewport hid and returns true; goingSomewhere stops early
	 * when it returns false.
	 */
	private boolean putcurrent(String hid, String url)
	{
		Viewport parent = null;
		Viewport v = base.findViewportByHistoryId(hid); 
		Viewport top = v;
		boolean isTop = true;
		// parent ends as the immediate parent only, because isTop turns false after the first
		// step; e.g. frame F in frameset S in window T gives parent S and top T.
		while (top.getParent() != null) {
			top = top.getParent();
			if (isTop) {
				parent = top;
			}
			isTop = false;
		}
		PseudoViewport curr = new PseudoViewport(hid, url);
		// goingSomewhere updates currentLocation before calling this, so this is the post data of
		// the load being recorded.
		byte[] pdata = getCurrentPostData(v.getId());
		String curloc = getCurrentLocation(v.getId());
		if (curloc != null && curloc.equals(url) && getCurrentPostData(v.getId()) != null && pdata == null) {
			return false;
		}
		if (pdata != null) {
			curr.postData = pdata;
		}
		if (isTop) {
			currentPseudo.put(hid, curr);
		} else {
			// A missing top or parent node is built first by recursing with that viewport's own
			// current location, so the path down to hid exists.
			PseudoViewport topPV = getCurrentPseudoViewport(top.getHistoryId());
			if (topPV == null) {
				putcurrent(top.getHistoryId(), getCurrentLocation(top.getId())); 		
				topPV = getCurrentPseudoViewport(top.getHistoryId());
			}
			PseudoViewport parentPV = findPV(topPV, parent.getHistoryId(), true);
			if (parentPV == null) {
				putcurrent(parent.getHistoryId(), getCurrentLocation(parent.getId())); 		
				parentPV = findPV(topPV, parent.getHistoryId(), true);
			}			
			PseudoViewport old = findPV(parentPV, hid, true);
			// The whole tree is cloned and the node replaced in the clone, so a tree already
			// pushed on the back stack keeps its old node.
			if (old != null) {
				PseudoViewport newTop = clonePV(topPV);		
				parentPV = findPV(newTop, parent.getHistoryId(), true);
				old = findPV(parentPV, hid, true);
				replacePVChild(parentPV, old, curr);
				currentPseudo.put(top.getHistoryId(), newTop);
			} else {
				// The first load seen for this frame is added to the current tree in place.
				addPVChild(parentPV, curr);
			}	
		}
		return true;
	}

	/**
	 * On first use an empty stack is created. With a limit of 50, a push that makes 51 entries is
	 * trimmed back to 50 on the next lookup, disposing the oldest tree at index 0.
	 */
	private Stack getStackForViewport(Viewport v, Hashtable hash)
	{
		if (v == null) {
			return null;
		}
		while (v.getParent() != null) {
			v = v.getParent();
		}
		String hid = v.getHistoryId();
		Stack rtrn = (Stack)hash.get(hid);
		if (rtrn == null) {
			rtrn = new Stack();
			hash.put(hid, rtrn);
		} else {
			int size = (hash == backhash) ? backHistorySize : forwardHistorySize;
			if (rtrn.size() > size) {
				PseudoViewport pv = (PseudoViewport)rtrn.elementAt(0);
				if (pv != null) {
					pv.dispose();
				}
				rtrn.removeElementAt(0);
			}
		}
		return rtrn;
	}

	/**
	* Goes back the given number of entries in history
	*/
	public void goBack(String viewportId, int leap)
	{
		do_go(viewportId, backhash, fwdhash, leap);
	}

	/**
	* Goes back in history
	*/
	public void goBack(String viewportId)
	{
		 goBack(viewportId, 1);
	}

	/**
	 * Pops up to leap trees from hash, pushing the tree being left onto other each step. With back
	 * [A, B] and current C, leap 2 moves C and then B to forward and applies A.
	 */
	private void do_go(String viewportId, Hashtable hash, Hashtable other, int leap)
	{
		Viewport v = base.findViewportByName(viewportId);
		Stack stack = getStackForViewport(v, hash);		
		if (stack == null)  {
			return;
		}
		PseudoViewport pv = getCurrentPseudoViewport(v.getHistoryId());
		int i;
		for (i = 0; i < leap && !stack.isEmpty(); i++) {
			PseudoViewport tmp = pv;
			pv = (PseudoViewport)stack.pop();
			// Narrows the popped tree to the first subtree that differs from what is loaded; if
			// none differs, nothing is applied.
			pv = getApplicablePV(pv);
			if (pv == null) {
				return;
			}
			if (tmp != null) {
		 		getStackForViewport(v, other).push(tmp);					
			}
		}
		//Only apply last entry
		if (i > 0) {
			// Only the final target is loaded; entries skipped by the leap are only moved between
			// stacks.
			applyPV(pv);
		}
	}

	/**
	* Goes forward in history
	*/
	public void goForward(String viewportId)
	{
		goForward(viewportId, 1);
	}

	/**
	* Goes forward the given number of entries in history
	*/
	public void goForward(String viewportId, int leap)
	{
		do_go(viewportId, fwdhash, backhash, leap);
	}

	/**
	* Updates the current location and the history stacks when
	* content is loaded into a viewport.
	*/
	public void goingSomewhere(ContentLoader cl, String viewportId)
	{						
		// Redirected loads are skipped, so only the final location is recorded.
		if (cl.getRedirected()) { return;}
		String loc = cl.getLocation();
		if (loc == null) {
			return;
		}

		// curr keeps the previous location before the put below overwrites it.
		String curr = getCurrentLocation(viewportId);
		currentLocation.put(viewportId, new CurrentRecord(loc, cl.getPostData()));
		Viewport v = base.findViewportByName(viewportId);	
		if (v == null) {
			return;
		}
		String hid = v.getHistoryId();

		// Taken before putcurrent, so this is the tree for the page being left.
		PseudoViewport pvcurr = getCurrentPseudoViewport(hid);
		if (!putcurrent(hid, loc)) {
			return;
		}
		String hackloc = (String)hacklocs.get(viewportId); 
		// A load started from history matches its marker and leaves the stacks alone. The marker
		// stays, so other frames loaded by the same step still match.
		if (hackloc != null && hackloc.equals(loc)) {
			;
		} else {	
			if (curr != null) {
				// see if it is just a reload
				boolean reload = false;
				// Post data is compared by reference, so only the same array (or both null) counts
				// as a reload.
				if (curr.equals(loc) && cl.getPostData() == pvcurr.postData) {
					reload = true;
				}				
				if (!reload) {
				    getStackForViewport(v, backhash).push(pvcurr);	
					// A new navigation discards the forward history of every viewport, not just
					// this one.
					Enumeration anEnum = fwdhash.elements(); 
					while (anEnum.hasMoreElements()) {
						Stack stack = (Stack)anEnum.nextElement();
						while (!stack.isEmpty()) {
							PseudoViewport p = (PseudoViewport)stack.pop();			
							p.dispose();
						}
					}
					fwdhash.clear();
				}				
			} 
			// Any load that doesn't match its marker clears all pending markers.
			hacklocs.clear();
		}
		base.sendViewportMessage(v, "history", null, "modified");	
	}

	/**
	* Returns true if it is ok to go back in history
	*/
	public boolean canGoBack(String viewportId)
	{
		Stack stack = getStackForViewport(base.findViewportByName(viewportId), backhash);
		if (stack == null) {
			return false;
		}
		return !stack.isEmpty();
	}

	/**
	* Returns true if it is ok to go forward in history
	*/
	public boolean canGoForward(String viewportId)
	{
		Stack stack = getStackForViewport(base.findViewportByName(viewportId), fwdhash);
		if (stack == null) {
			return false;
		}
		return !stack.isEmpty();
	}

	public void propertyChange(PropertyChangeEvent event)
	{
		Viewport viewport = (Viewport)event.getSource();
		Pilot pilot = viewport.getPilot();
		
		if (pilot == null) {
			return;
		}

		String viewportId = viewport.getId();
		String historyId = viewport.getHistoryId();
		getCurrentLocation(viewportId);
		String propertyName = event.getPropertyName();
		// Non-string values become "" so the string tests below can't fail on them.
		String newValue = event.getNewValue() instanceof String ? (String)event.getNewValue() : "";
		
		// When the property name starts with "vi" and the value with "ch", children queued by
		// applyPV for this viewport are loaded.
		if (propertyName.startsWith("vi") && newValue.startsWith("ch")) {
			PseudoViewport pseudoViewport = (PseudoViewport)applyPVqueue.get(historyId);
			if (pseudoViewport != null) {
				applyPVChildren(pseudoViewport);
				applyPVqueue.remove(historyId);
			}					
		} else if (propertyName.equals("contentLoading")) {
			if (newValue.equals("request")) {
				// Nothing is recorded for a viewport that shows nothing yet or has no old value.
				if (viewport.getLocation() == null || event.getOldValue() == null) {
					return;
				}
				PseudoViewport pseudoViewport = getCurrentPseudoViewport(historyId);
				if (pseudoViewport != null) {
					recordSnapshots(pseudoViewport);
				}
			} else if (newValue.equals("end")) {
				PseudoViewport pseudoViewport = (PseudoViewport)snapshotqueue.get(historyId);
				if (pseudoViewport != null) {
					applySnapshots( pseudoViewport );
					snapshotqueue.remove(historyId);
				}
			}
		} else if (propertyName.equals("goToAnchor")) {
			if (newValue.equals("begin")) {
				
				if (viewport.getLocation() == null || event.getOldValue() == null) {
					return;
				}
				PseudoViewport pseudoViewport = getCurrentPseudoViewport(historyId);
				if (pseudoViewport != null) {
					recordSnapshots(pseudoViewport);
				}
			} else if (newValue.equals("end")) {
				PseudoViewport pseudoViewport = (PseudoViewport)snapshotqueue.get(historyId);
				if (pseudoViewport != null) {
					applySnapshots( pseudoViewport );
					snapshotqueue.remove(historyId);
				}
			}
		}
	}

	/**
	 * Restores children first, then this viewport; the snapshot is passed on even when it is null.
	 */
	private void applySnapshots(PseudoViewport pseudoViewport)
	{
		PseudoViewport child = pseudoViewport.first;
		while (child != null) {
			applySnapshots(child);
			child = child.next;
		}	
		
		Viewport viewport = base.findViewportByHistoryId( pseudoViewport.historyId );
		if (viewport != null && viewport.getPilot() != null) {
			viewport.getPilot().applySnapshot( pseudoViewport.snapshot );
		}
	}
	
	private void recordSnapshots(PseudoViewport pseudoViewport)
	{

		Viewport viewport = base.findViewportByHistoryId( pseudoViewport.historyId );
		if (viewport != null && viewport.getPilot() != null) {
			Object snapshot = viewport.getPilot().getSnapshot();
			// A null snapshot leaves an earlier one in place.
			if (snapshot != null) {
				pseudoViewport.snapshot = snapshot;
			}
		}	
	
		PseudoViewport child = pseudoViewport.first;
		while (child != null) {
			recordSnapshots(child);
			child = child.next;
		}	
	}
	
	/**
	 * Returns the highest node whose viewport is not showing the same URL with the same post data.
	 * When a viewport matches, its children are searched in order, so with T unchanged and frame F
	 * at another URL, F's node is returned. Null when all match or the viewport is gone.
	 */
	private PseudoViewport getApplicablePV(PseudoViewport pv)
	{
		if (pv == null) {
			return null;
		}
		PseudoViewport rtrn = null;
		Viewport v = base.findViewportByHistoryId(pv.historyId);
		if (v != null) {
			String curr = getCurrentLocation(v.getId()); 
			if (curr != null && curr.equals(pv.url)) {
				// see if it's just a reload
				if (getCurrentPostData(v.getId()) != pv.postData) {
					return pv;
				} else {
					PseudoViewport p = pv.first;
					while (p != null) {
						rtrn = getApplicablePV(p);
						if (rtrn != null) {
							return rtrn;
						}
						p = p.next;
					}
					return rtrn;
				}
			} else {
				rtrn = pv; 
			}
		}
		return rtrn;
	}

	/**
	 * Queues the snapshot and sets the hackloc before loading, so goingSomewhere sees the marker
	 * when the load reports back.
	 */
	private void applyPV(PseudoViewport pv)
	{
		Viewport v = base.findViewportByHistoryId(pv.historyId);
		if (v != null) {
			if (pv.snapshot != null) {
				snapshotqueue.put(pv.historyId, pv);
			}
			hacklocs.put(v.getId(), pv.url);
			String curr = getCurrentLocation(v.getId()); 
			boolean loaded = curr != null && curr.equals(pv.url) 
									         && getCurrentPostData(v.getId()) == pv.postData;
			// Children are applied now only if this viewport already shows the right page;
			// otherwise they wait in applyPVqueue until propertyChange sees its content change.
			if (pv.first != null) { 
				if (loaded) {
					applyPVChildren(pv);
					return;
				} else {
					applyPVqueue.put(pv.historyId, pv);
				}
			}
			if (!loaded) {
				ContentLoader cl = base.getContentLoaderFactory().createContentLoader(pv.url, null);
				// The flag is set only when nested entries remain to be restored.
				cl.setFromHistoryFlag(pv.first != null);	
				if (pv.postData != null) {
					cl.setPostData(null, pv.postData);
				}
				base.renderContent(cl, v.getId());
			}
		}
	}

	/**
	 * Recurses through applyPV, so each child loads or queues its own children.
	 */
	private void applyPVChildren(PseudoViewport pv)
	{
		PseudoViewport p = pv.first;
		while (p != null) {
			applyPV(p);
			p = p.next;
		}
		applyPVqueue.remove(pv.historyId);
	}
	
	/**
	 * For a frameset, its frames are reloaded first, and the frameset itself only if no frame
	 * reloaded. Returns whether any load was started, each one marked in hacklocs so it adds no
	 * history.
	 */
	private boolean reloadPV(PseudoViewport pseudoViewport)
	{
		boolean contentReloaded = false;
		Viewport viewport = base.findViewportByHistoryId(pseudoViewport.historyId);
		
		if (viewport != null) {
			if (containsFrameset(viewport)) {
				PseudoViewport child = pseudoViewport.first;
				while (child != null) {
					contentReloaded |= reloadPV(child);
					child = child.next;
				}
				if (!contentReloaded) {
					hacklocs.put(viewport.getId(), pseudoViewport.url);
					base.renderContent(pseudoViewport.url, null, viewport.getId());
					contentReloaded = true;
				}
			} else {
				hacklocs.put(viewport.getId(), pseudoViewport.url);
				base.renderContent(pseudoViewport.url, null, viewport.getId());
				contentReloaded = true;
			}
		}
		
		return contentReloaded;
	}
	
	/**
	 * Scans the document element's children in order, and the first of the two element ids found
	 * decides; pilots that aren't ThePilot give false.
	 */
	private boolean containsFrameset (Viewport viewport)
	{
		if (viewport != null) {
			Pilot pilot = viewport.getPilot();
			if (pilot instanceof ThePilot) {
				DNode currentElement = ((ThePilot)pilot).getDDocument().getDocumentDElement();
				if (currentElement != null) {
					currentElement = (DNode)(currentElement.getFirstChild());
					while (currentElement != null) {
						switch (currentElement.getNameId() ) { 
							case 34:	// frameset
								return true;
							case 13:	// body
								return false;
						}
						currentElement = (DNode)currentElement.getNextSibling();
					}
				}
			}
		}
		return false;
	}

	/**
	 * Copies history ids, URLs and structure only; snapshots and post data are not carried over.
	 */
	private PseudoViewport clonePV(PseudoViewport pv)
	{
		PseudoViewport rtrn = new PseudoViewport(pv.historyId, pv.url);
		PseudoViewport p = pv.first;
		while (p != null) {
			addPVChild(rtrn, clonePV(p));
			p = p.next;	
		}
		return rtrn;
	}

	/**
	 * A direct child with the same history id is replaced and disposed rather than duplicated.
	 */
	private void addPVChild(PseudoViewport pv, PseudoViewport child)
	{
		if (pv != null && child != null) {
			PseudoViewport old = findPV(pv, child.historyId, false);
			if (old != null) {
				replacePVChild(pv, old, child);
			} else {
				pv.addChild(child);
			}
		}
	}

	private void replacePVChild(PseudoViewport pv, PseudoViewport oldChild, PseudoViewport newChild)
	{
		pv.replaceChild(oldChild, newChild); 
		if (oldChild != null) {
		 	oldChild.dispose();
		}
	}

	/**
	 * Deep search checks pv and then each subtree depth-first; shallow search checks pv and then
	 * only its direct children.
	 */
	private PseudoViewport findPV(PseudoViewport pv, String idToFind, boolean deep) 
	{
		PseudoViewport rtrn = null;
		if (pv == null) {
			return null;
		} else if (idToFind.equals(pv.historyId)) {
			rtrn = pv;
		} else { 	
			PseudoViewport p = pv.first;
			while (p != null) {
				if (deep) {
					rtrn = findPV(p, idToFind, true); 
					if (rtrn != null) {
						return rtrn;
					}
				} else {
					if (idToFind.equals(p.historyId)) {
						rtrn = p;
						break;
					}
				}
				p = p.next;
			}
		} 
		return rtrn;
	}

	/**
	 * Falls back to the top-level viewport's whole tree, not a node inside it; null when no
	 * viewport has this history id.
	 */
	private PseudoViewport getCurrentPseudoViewport(String historyId) 
	{
		Viewport viewport = base.findViewportByHistoryId(historyId);
		if (viewport == null) {
			return null;
		}
		PseudoViewport pseudoViewport = (PseudoViewport)currentPseudo.get(historyId);
		if (pseudoViewport == null) {
			while (viewport.getParent () != null) {
				viewport = viewport.getParent ();
			}
			pseudoViewport = (PseudoViewport)currentPseudo.get(viewport.getHistoryId());			
		}
		return pseudoViewport;
	} 

	/**
	 * Tree node whose children form a singly linked list from first to last through next, with
	 * parent links back up.
	 */
	private static class PseudoViewport implements HistoryEntry
	{
		String historyId;
		String url;
		Object snapshot;
		byte[] postData; 

		PseudoViewport first; 
		PseudoViewport parent; 
		PseudoViewport last; 
		PseudoViewport next; 

		PseudoViewport(String hid, String url)
		{
			this.url = url;
			historyId = hid;
		}

		public String getURL()
		{
			return url;
		}

		public void setURL(String url)
		{
			this.url = url;
		}

		public void setPostData(byte[] postData)
		{
			this.postData = postData;
		}

		void dispose()
		{
			PseudoViewport p = first;
			while (p != null) {
				// dispose() clears next, so remember the sibling first
				PseudoViewport nextChild = p.next;
				p.dispose();
				p = nextChild;
			}
			snapshot = null;
			postData = null;
			parent = null;
			next = null;
			first = null;
			last = null;
			url = null;
		}

		/**
		 * Puts newChild where oldChild was, taking over its next link; nothing happens if either
		 * is null or the list is empty.
		 */
		void replaceChild(PseudoViewport oldChild, PseudoViewport newChild)
		{
			if (oldChild == null || newChild == null || first == null) {
				return;
			}
			newChild.parent = this;
			if (first != oldChild) {
				PseudoViewport p = first;
				PseudoViewport pp = p.next;
				while (pp != null) {
					if (oldChild == pp) {
						newChild.next = oldChild.next;
						p.next = newChild;
						break;
					}
					p = pp;
					pp = p.next;
				}
			} else { 
				newChild.next = oldChild.next;
				first = newChild;
			}
			if (last == oldChild) {
				last = newChild;
			}
		}

		/**
		 * Appends in constant time through last and clears any stale next link on the new child.
		 */
		void addChild(PseudoViewport pv)
		{
			pv.parent = this;
			if (first == null) {
				pv.next = null;
				last = pv;
				first = pv;
			} else {
				pv.next = null;
				last.next = pv;	
				last = pv;
			}
		}

		public String toString()
		{
			return super.toString() + " " + historyId + " " + url;
		}
	}
}
