package ice.util.alg;

import ice.debug.Debug;
import ice.util.Defs;

/**
	Hashed array contains entries, which are retrieved by keys.
	The keys may be objects such as Strings, or integers.
*/
public class HashArray
	{
	/**
	 * Gates the Debug.bug() consistency checks.
	 */
	private static final boolean  check = true;
	private static final int      MINIMAL_ALLOCATION_SIZE = 8;

	//	Multiplicative hashing constant related to the golden ratio (phi): 2^32 / phi,
	//	taken as a 32-bit int (the hash is an int).
	//	The fractional parts of k, 2k, 3k, 4k, ... are spread uniformly.

	private static final int     A = 0x9E3779B9;

	/**
	 * Tombstone left by removal, so probe chains passing through the slot stay intact. One
	 * instance is shared by every table, clones included.
	 */
	private static final Entry DELETED = new Entry();

	/**
	 * Null until the first insertion unless an initial capacity is given. Otherwise its length is
	 * always a power of two, as log_2_for_exact_power requires.
	 */
	private Entry[] entries_array;
	/**
	 * key_count counts live entries. occupied_count counts live plus DELETED slots, or is -1 once
	 * sealed.
	 */
	private int key_count;
	private int occupied_count;
	private Object monitor_lock;
	private Entry entryPrototype = DELETED;
	/**
	 * One-entry cache for object-key lookups, matched by key identity. wasDeleted keeps it from
	 * returning a removed entry.
	 */
	private Entry lastNamedAccess = DELETED;
	private Comparator comparator;

	/**
		Copies the table layout with new entries
		that share the keys and values of the original ones.
	*/
	@Override
	public Object clone()
		{
		// Slots are copied position for position, so every probe sequence stays valid without
		// rehashing. The copy holds plain Entry objects sharing key and value, locks on itself and
		// has the default prototype.
		Object lock = monitor_lock;
		if (lock != null)
			{
			synchronized (lock)
				{
				HashArray h = new HashArray();
				h.comparator = comparator;
				h.key_count = this.key_count;
				h.occupied_count = this.occupied_count;
				if (this.entries_array == null)
					return h;
				h.entries_array = new Entry[this.entries_array.length];
				for (int i = 0; i < this.entries_array.length; i++)
					{
					if (this.entries_array[i] == DELETED)
						h.entries_array[i] = DELETED;
					else
						{
						Entry oldEntry = this.entries_array[i];
						if (oldEntry != null)
							{
							Entry newEntry = new Entry();
							newEntry.initKey(oldEntry.key(), oldEntry.keyHash());
							newEntry.value = oldEntry.value;
							h.entries_array[i] = newEntry;
							}
						}
					}
				return h;
				}
			}
		else
			{
			HashArray h = new HashArray();
			h.comparator = comparator;
			h.key_count = this.key_count;
			h.occupied_count = this.occupied_count;
			if (this.entries_array == null)
				return h;
			h.entries_array = new Entry[this.entries_array.length];
			for (int i = 0; i < this.entries_array.length; i++)
				{
				if (this.entries_array[i] == DELETED)
					h.entries_array[i] = DELETED;
				else
					{
					Entry oldEntry = this.entries_array[i];
					if (oldEntry != null)
						{
						Entry newEntry = new Entry();
						newEntry.initKey(oldEntry.key(), oldEntry.keyHash());
						newEntry.value = oldEntry.value;
						h.entries_array[i] = newEntry;
						}
					}
				}
			return h;
			}
		}

	/**
		The table entry contains the key and the value.
		For an integer index the key is null and the hash holds the index.
	*/
	public static class Entry
		{
		/**
		 * Set on removal so the lastNamedAccess cache stops returning this entry.
		 */
		boolean wasDeleted;
		int hash;
		Object key;
		// Value can be changed without synchronization
		public volatile Object value;

		/**
			Called by HashArray on new objects.
			The extending classes should redefine newEntry()
			to make new object of the class.
		*/
		final void initKey(Object key, int hash)
			{
			this.hash = hash;
			this.key = key;
			}

		public final boolean isIndex()
			{
			return key == null;
			}

		public final boolean isKey()
			{
			return key != null;
			}

		public final Object key()
			{
			return key;
			}

		public final int keyHash()
			{
			return hash;
			}

		public final int index()
			{
			return hash;
			}

		protected Entry newEntry()
			{
			return new Entry();
			}
		}

	/**
		The iterator is pretty standard
	*/
	public static class Iterator
		{
		HashArray _master;
		private int _cursor;
		private Entry[] _entries;

		Iterator(HashArray master)
			{
			_master = master;
			this._cursor = -1;
			}

		void init(Object[] entries)
			{}

		public void start()
			{
			// Walks the array captured here from the highest slot down. A rehash after start() is
			// not seen.
			_entries = _master.access_entries_array();
			_cursor = _entries == null ? 0 : _entries.length;
			next();
			}

		public boolean done()
			{
			return _cursor < 0;
			}

		public void next()
			{
			// Calling next() after done() is a debug error.
			if (check && _cursor < 0)
				Debug.bug();
			for (_cursor--; _cursor >= 0; _cursor--)
				{
				final Entry entry = _entries[_cursor];
				if (null == entry || entry == DELETED)
					continue;
				return;
				}
			}

		public Entry entry()
			{
			return _entries[_cursor];
			}

		public Object value()
			{
			return _entries[_cursor].value;
			}
		}

	public HashArray()
		{
		this(0);
		}

	public HashArray(int initialCapacity)
		{
		// By default the table locks on itself. A null lock leaves every operation unsynchronized.
		monitor_lock = this;
		setupInitialCapacity(initialCapacity);
		}

	// Uses the given object as the synchronization lock
	public HashArray(Object lock)
		{
		this(lock, 0);
		}

	// Uses the given object as the synchronization lock
	public HashArray(Object lock, int initialCapacity)
		{
		monitor_lock = lock;
		setupInitialCapacity(initialCapacity);
		}

	//====================================================================================================

	final Entry[] access_entries_array()
		{
		return entries_array;
		}

	private void setupInitialCapacity(int initialCapacity)
		{
		// Example: 5 gives log_2 2, hence 8 slots; 8 gives 16 slots. Zero leaves the array null
		// until the first insertion.
		if (initialCapacity != 0)
			{
			// Allocate more slots than initialCapacity
			// to postpone the automatic resizing.
			entries_array = new Entry[1 << (log_2(initialCapacity) + 1)];
			}
		}

	public void setEntryPrototype(Entry entryPrototype)
		{
		// Only allowed while no keys are present. Entries created earlier keep their class.
		if (check && key_count != 0)
			Debug.bug();
		this.entryPrototype = entryPrototype;
		}

	public void setComparator(Comparator comparator)
		{
		// Only allowed while empty, since stored hashes and probe positions depend on the
		// comparator.
		if (check && key_count != 0)
			Debug.bug();
		this.comparator = comparator;
		}

	/**
		The synchronization lock/object must be set
		BEFORE the contents of the array are used.
	*/
	public final Object synchronizationLock()
		{
		return monitor_lock;
		}

	public Object setSynchronizationLock(Object new_lock)
		{
		if (check && key_count != 0)
			Debug.bug();
		monitor_lock = new_lock;
		return new_lock;
		}

	public boolean isEmpty()
		{
		return key_count == 0;
		}

	public int size()
		{
		return key_count;
		}

	public final boolean isSealed()
		{
		// Sealing reuses occupied_count by setting it to -1.
		return occupied_count < 0;
		}

	/**
		Sealing an array will prevent it from further mutation.
		Hence it will no more be necessary to synchronize the
		reader if further no writer will mutate the object.

		No changes are allowed after this point.
		Modifying methods now throw debug exceptions.
	*/
	public void sealObject()
		{
		Object lock = monitor_lock;
		if (lock != null)
			{
			synchronized (lock)
				{
				occupied_count = -1;
				}
			}
		else
			occupied_count = -1;
		}

	//=============================================================================================
	public Entry getEntry(Object key)
		{
		Entry entry = lastNamedAccess;
		// A hit needs the very same key object. An equal but distinct key goes through the table.
		if (entry.key != key || entry.wasDeleted)
			{
			entry = getEntry(getHashCode(key), key, false);
			if (entry != null)
				{
				// Stores the caller's key object so the next lookup with that object hits the
				// cache.
				entry.key = key;
				lastNamedAccess = entry;
				}
			}
		return entry;
		}

	public Entry getEntry(int index)
		{
		return getEntry(index, null, false);
		}

	public final boolean has(Object key)
		{
		return null != getEntry(key);
		}

	public final boolean has(int index)
		{
		return null != getEntry(index);
		}

	public final Object get(Object key)
		{
		Entry entry = getEntry(key);
		return entry != null ? entry.value : null;
		}

	public final Object get(int index)
		{
		Entry entry = getEntry(index);
		return entry != null ? entry.value : null;
		}

	//=============================================================================================
	public Entry ensureEntry(Object key)
		{
		Entry entry = ensureEntry(getHashCode(key), key);
		lastNamedAccess = entry;
		return entry;
		}

	public Entry ensureEntry(int index)
		{
		return ensureEntry(index, null);
		}

	//=============================================================================================
	public final Object put(Object key, Object value)
		{
		Entry entry = ensureEntry(key);
		Object old_value = entry.value;
		entry.value = value;
		return old_value;
		}

	public final Object put(int index, Object value)
		{
		Entry entry = ensureEntry(index);
		Object old_value = entry.value;
		entry.value = value;
		return old_value;
		}

	//=============================================================================================
	public final void setValue(Object key, Object value)
		{
		if (check && isSealed())
			Debug.bug();
		Entry entry = lastNamedAccess;
		if (entry.key != key || entry.wasDeleted)
			{
			int hash = getHashCode(key);
			entry = getEntry(hash, key, false);
			// Looks up first so an existing entry is reused. ensureEntry repeats the probe under
			// the lock.
			if (entry == null)
				entry = ensureEntry(hash, key);
			entry.key = key;
			lastNamedAccess = entry;
			}
		entry.value = value;
		}

	public final void setValue(int index, Object value)
		{
		if (check && isSealed())
			Debug.bug();
		Entry entry = getEntry(index);
		if (entry == null)
			 entry = ensureEntry(index);
		entry.value = value;
		}

	//=============================================================================================
	public Object remove(Object key)
		{
		return deleteEntry(getHashCode(key), key);
		}

	public Object remove(int index)
		{
		return deleteEntry(index, null);
		}

	//=============================================================================================
	public void clear()
		{
		if (check && isSealed())
			Debug.bug();
		Object lock = monitor_lock;
		if (lock != null)
			{
			synchronized (lock)
				{
				do_removeAllValues();
				}
			}
		else
				do_removeAllValues();
		// Resets the cache so it cannot return an entry of the dropped table.
		lastNamedAccess = DELETED;
		}

	private void do_removeAllValues()
		{
		// The next insertion allocates MINIMAL_ALLOCATION_SIZE slots again.
		entries_array = null;
		key_count = 0;
		occupied_count = 0;
		}

	//=============================================================================================
	public Iterator newIterator()
		{
		return new Iterator(this);
		}

	/**
		Return an array of ALL entries present in the array.
	*/
	public Entry[] getEntries()
		{
		Object lock = monitor_lock;
		if (lock != null)
			{
			synchronized (lock)
				{
				return do_getEntries();
				}
			}
		return do_getEntries();
		}

	private Entry[] do_getEntries()
		{
		int n = key_count;
		Entry[] result = new Entry[n];
		Entry[] array = entries_array;
		int i = 0;
		// Stops after key_count live entries, so key_count must match the live slots. Results come
		// out in reverse slot order.
		while (n != 0)
			{
			Entry entry = array[i];
			if (entry != null && entry != DELETED)
				{
				--n;
				result[n] = entry;
				}
			i += 1;
			}
		return result;
		}

	/**
		Copy keys into the prepared result array.
		It must have at least size() slots.
		The copy is shallow.
	*/
	public void getObjectKeys(Object[] result, int offset)
		{
		Object lock = monitor_lock;
		if (lock != null)
			{
			synchronized (lock)
				{
				copyKeysOrValues(true, result, offset);
				}
			}
		else
			copyKeysOrValues(true, result, offset);
		}

	/**
		Return a new array with all values.
		The copy is shallow.
	*/
	public Object[] getValues()
		{
		Object[] result;
		Object lock = monitor_lock;
		if (lock != null)
			{
			synchronized (lock)
				{
				if (key_count == 0)
					result = Defs.EMPTY_OBJECT_ARRAY;
				else
					{
					result = new Object[key_count];
					copyKeysOrValues(false, result, 0);
					}
				}
			}
		else if (key_count == 0)
			result = Defs.EMPTY_OBJECT_ARRAY;
		else
			{
			result = new Object[key_count];
			copyKeysOrValues(false, result, 0);
			}
		return result;
		}

	/**
		Copy values into the prepared result array from position "offset".
	*/
	public void getValues(Object[] result, int offset)
		{
		Object lock = monitor_lock;
		if (lock != null)
			{
			synchronized (lock)
				{
				copyKeysOrValues(false, result, offset);
				}
			}
		else
			copyKeysOrValues(false, result, offset);
		}

	private void copyKeysOrValues(boolean copyKeys, Object[] result, int offset)
		{
		int n = key_count;
		Entry[] array = entries_array;
		int i = 0;
		while (n != 0)
			{
			Entry entry = array[i];
			if (entry != null && entry != DELETED)
				{
				if (copyKeys)
					{
					// Integer-index entries have no key and are skipped but still counted, so
					// fewer than size() keys may be written.
					if (null != entry.key)
						{
						result[offset] = entry.key;
						offset += 1;
						}
					}
				else
					{
					result[offset] = entry.value;
					offset += 1;
					}
				--n;
				}
			i += 1;
			}
		}

	//=============================================================================================
	private Object deleteEntry(int hash, Object key)
		{
		if (check && isSealed())
			Debug.bug();
		Object lock = monitor_lock;
		if (lock != null)
			{
			synchronized (lock)
				{
				return do_deleteEntry(hash, key);
				}
			}
		return do_deleteEntry(hash, key);
		}

	private Object do_deleteEntry(int hash, Object key)
		{
		Object result = null;
		Entry deleted = getEntry(hash, key, true);
		if (null != deleted)
			{
			result = deleted.value;
			// Cleared so an entry still held by the cache or an iterator reads null.
			deleted.value = null;
			}
		return result;
		}

	//=============================================================================================

	/**
		Returns log base 2 of N, which must be an exact power of two.
	*/
	private static int log_2_for_exact_power(int N)
		{
		switch (N)
			{
			case 1: return 0;
			case 2: return 1;
			case 4: return 2;
			case 8: return 3;
			case 16: return 4;
			case 32: return 5;
			case 64: return 6;
			case 128: return 7;
			case 256: return 8;
			case 512: return 9;
			case 1024: return 10;
			case 2048: return 11;
			case 4096: return 12;
			case 8192: return 13;
			case 16384: return 14;
			case 32768: return 15;
			case 65536: return 16;
			case 131072: return 17;
			case 262144: return 18;
			case 524288: return 19;
			case 1048576: return 20;
			case 2097152: return 21;
			case 4194304: return 22;
			case 8388608: return 23;
			case 16777216: return 24;
			case 33554432: return 25;
			case 67108864: return 26;
			case 134217728: return 27;
			case 268435456: return 28;
			case 536870912: return 29;
			case 1073741824: return 30;
			case 0x80000000: return 31;
			default:
				Debug.bug();
				return 0; // Make compiler happy
			}
		}

	/**
		Binary search for the highest set bit.
	*/
	private static int log_2(int N)
		{
		int t;

		/*
			Return log base 2 of N.
			N should be an integer type and greater than zero.
			If N is not zero, then this is the position of the most-significant 1 bit in N.
			Some examples:
			log_2(1)  = 0
			log_2(2)  = 1
			log_2(5)  = 2
			log_2(63) = 5
			log_2(64) = 6
		*/

		int log = 0;

		// Narrows by 16, 8 and 4 bits, then handles the last 4. Example: 300 >> 8 is 1, so log
		// becomes 8 and N becomes 1, giving 8.
		if ((N >> 16) != 0)
			{ t = N >>  16; if (t != 0) { N = t; log |= 16; } }
		if ((N >>  8) != 0)
			{ t = N >>   8; if (t != 0) { N = t; log |=  8; } }
		if ((N >>  4) != 0)
			{ t = N >>   4; if (t != 0) { N = t; log |=  4; } }

		// Remaining value is below 16

		if ((t = N >> 2) != 0)
			{ N = t; log |= 2; }
		if ((N & 2) != 0)
			log |= 1;
		return log;
		}

	//=============================================================================================
	/**
		Double hashing step for the table lookups.

		Definition: log2_table_size means that "table_size == 1 << log2_table_size".

		The step is taken from the bits of the golden-ratio product
		that follow the bits used for the start index.
		It is always odd, so with a power-of-two table size it is
		coprime to the size and the probing visits every slot.
	*/
	private static int tableLookupStep(int fraction, int mask, int log2_table_size)
		{
		// Example with power 3: low_index is 26, and the step is bits 26 to 28 of the product,
		// just below the start bits 29 to 31, forced odd. Above power 16 the two fields would
		// overlap, so the step comes from the low 32 - power bits.
		int low_index = 32 - 2 * log2_table_size;
		int result;
		if (low_index >= 0)
			{
			result = (fraction >>> low_index) & mask | 1;
			return result;
			}
		result = (fraction & (mask >>> -low_index)) | 1;
		return result;
		}

	//=============================================================================================
	/**
		If shouldDelete is false, returns first entry matching the key.
		If shouldDelete is true, deletes this entry and returns it.
	*/
	private Entry getEntry(int hash, Object key, boolean shouldDelete)
		{
		Entry[] array = entries_array;
		if (array != null)
			{
			int N = array.length;
			int power = log_2_for_exact_power(N);
			// The start index is the top power bits of hash * A, the product wrapping modulo 2^32.
			// With 8 slots, index = fraction >>> 29.
			int fraction = hash * A;
			int index = fraction >>> (32 - power);
			Entry entry = array[index];
			if (entry != null)
				{
				boolean found = false;
				if (entry != DELETED)
					if (entry.hash == hash)
						if (key == null || key == entry.key || cmp(key, entry.key))
							{
							found = true;
							}
				if (!found)
					{
					int mask = N-1;
					int step = tableLookupStep(fraction, mask, power);
					do
						{
						index += step;
						index &= mask;
						entry = array[index];
						// Probing ends at a null slot. One always exists because the resize rule
						// caps occupied slots at 3/4, e.g. 6 of 8, and the odd step reaches every
						// slot.
						if (entry == null)
							break;
						if (entry == DELETED)
							continue;
						if (entry.hash != hash)
							continue;
						if (key != null && key != entry.key)
							if (!cmp(key, entry.key))
								continue;
						found = true;
						break;
						}
					while (true);
					}
				if (found)
					{
					if (shouldDelete)
						{
						// DELETED instead of null keeps later entries of the chain reachable.
						// occupied_count is left unchanged.
						array[index] = DELETED;
						key_count -= 1;
						entry.wasDeleted = true;
						}
					return entry;
					}
				}
			}
		return null;
		}

	/**
	 * Only used on freshly rehashed arrays, which hold no DELETED slots, so the first null slot is
	 * taken.
	 */
	private static int getNewEntryIndex(Entry[] array, int power, int hash, Object key)
		{
		int N = array.length;
		if (check && N != (1 << power))
			Debug.bug();
		int fraction = hash * A;
		int index = fraction >>> (32 - power);
		Entry entry = array[index];
		if (entry != null)
			{
			int mask = N-1;
			int step = tableLookupStep(fraction, mask, power);
			do
				{
				if (check && entry == DELETED)
					Debug.bug();
				index += step;
				index &= mask;
				entry = array[index];
				}
			while (entry != null);
			}
		return index;
		}

	/**
	 * present_count must equal the live entries in array. Copying stops once that many are placed.
	 */
	private static Entry[] rehashTable(int new_capacity, int new_power, Entry[] array, int present_count)
		{
		Entry[] new_entries = new Entry[new_capacity];
		if (array != null)
			{
			int n = present_count;
			int i = 0;
			while (n != 0)
				{
				Entry entry = array[i];
				if (entry != null && entry != DELETED)
					{
					int index = getNewEntryIndex(new_entries, new_power, entry.hash, entry.key);
					new_entries[index] = entry;
					--n;
					}
				i += 1;
				}
			}
		return new_entries;
		}

	private Entry ensureEntry(int hash, Object key)
		{
		if (check && isSealed())
			Debug.bug();
		Entry entry;
		Object lock = monitor_lock;
		if (lock != null)
			{
			synchronized (lock)
				{
				entry = do_ensureEntry(hash, key);
				}
			}
		else
			entry = do_ensureEntry(hash, key);
		return entry;
		}

	private Entry do_ensureEntry(int hash, Object key)
		{
		Entry[] array = entries_array;
		int N = array != null ? array.length : 0;
		int new_entry_pos = -1;
		boolean replace_deleted = false;

		if (N != 0)
			{
			int power = log_2_for_exact_power(N);
			int fraction = hash * A;
			int index = fraction >>> (32 - power);
			Entry entry = array[index];

			if (entry != null)
				{
				if (entry != DELETED)
					{
					if (entry.hash == hash)
						{
						if (key == null || key == entry.key || cmp(key, entry.key))
							{
							return entry;
							}
						}
					}
				else
					{
					// The first tombstone is remembered, but probing goes on to rule out a match
					// further along the chain.
					new_entry_pos = index;
					replace_deleted = true;
					}

				// Here N-1 is used as mask
				int mask = N-1;
				int step = tableLookupStep(fraction, mask, power);

				do
					{
					index += step;
					index &= mask;
					entry = array[index];
					if (entry == null)
						break;
					if (entry == DELETED)
						{
						if (new_entry_pos < 0)
							{
							new_entry_pos = index;
							replace_deleted = true;
							}
						continue;
						}
					if (entry.hash == hash)
						if (key == null || key == entry.key || cmp(key, entry.key))
							{
							return entry;
							}
					}
				while (true);

				if (new_entry_pos < 0)
					new_entry_pos = index;
				}
			else
				{
				new_entry_pos = index;
				}
			}

		// Reusing a DELETED slot adds no occupied slot, so no resize check is needed.
		if (!replace_deleted)
			{
			// Grow or compact the table once 3/4 of the slots are occupied
			if (occupied_count*4 >= N*3)
				{
				int new_capacity;
				// When over half the occupied slots are tombstones, e.g. 8 slots, 6 occupied, 2
				// keys, the table is rebuilt at the same size. Otherwise it doubles. An empty
				// table passes the 0 >= 0 test and gets 8 slots.
				if (key_count*2 < occupied_count)
					{
					new_capacity = N;
					}
				else
					{
					new_capacity = N == 0 ? MINIMAL_ALLOCATION_SIZE : N << 1;
					}
				int power = log_2_for_exact_power(new_capacity);
				array = rehashTable(new_capacity, power, array, key_count);
				entries_array = array;
				// Rehashing drops the deleted slots
				occupied_count = key_count;
				// The slot found before rehashing no longer applies to the new array.
				new_entry_pos = getNewEntryIndex(array, power, hash, key);
				}
			occupied_count += 1;
			}

		// Entries come from the prototype's newEntry(), so a prototype set through
		// setEntryPrototype decides the entry class.
		Entry result = entryPrototype.newEntry();
		result.initKey(key, hash);
		array[new_entry_pos] = result;
		key_count += 1;
		return result;
		}

	/**
	 * SysComparator.instance selects identity comparison. Without a comparator equals() is used.
	 */
	private boolean cmp(Object a, Object b)
		{
		Comparator c = comparator;
		return c == null ?
			a.equals(b) :
			c == SysComparator.instance ?
				a == b :
				c.equals(a, b);
		}

	private int getHashCode(Object key)
		{
		Comparator c = comparator;
		// Without a comparator a null key throws NullPointerException here.
		return c == null ? key.hashCode() : c.hashCode(key);
		}
	}
