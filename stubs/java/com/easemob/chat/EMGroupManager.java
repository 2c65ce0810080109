/*
 * Stand-in for the Easemob IM SDK's EMGroupManager (the chat cloud cannot be had here).
 * Written from the app's callers only.
 */
package com.easemob.chat;

import android.text.TextUtils;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * The groups of this device's chat service, held in memory. The owner adds, removes and renames;
 * members invite when the group allows it; anyone may join a public group, or ask to when it
 * needs approval. The calls block and throw EaseMobException when the signed-in user may not do
 * what is asked. A request to join reaches the owner's group change listeners at once when the
 * owner is signed in, otherwise at the owner's next sign-in. The app's server asks the chat service
 * for the public groups a user is not in: the manager offers that query, as a Function from the
 * user's chat id to {group id, group name} pairs, in the system property PUBLIC_GROUPS, which the
 * backend stand-in (loaded outside the app's class loader) reads.
 */
public class EMGroupManager {

	/** the system property that holds the query of the public groups a user is not in */
	public static final String PUBLIC_GROUPS = "com.easemob.chat.publicGroups";

	private static final EMGroupManager instance = new EMGroupManager();

	private final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();
	private long lastId = 0;
	private final List<GroupChangeListener> listeners = new CopyOnWriteArrayList<GroupChangeListener>();
	/** requests for owners who are not signed in: group id, group name, applicant, reason */
	private final Map<String, List<String[]>> pending = new HashMap<String, List<String[]>>();

	private final Function<String, List<String[]>> publicGroups = new Function<String, List<String[]>>() {
		public List<String[]> apply(String user) {
			return publicGroupsWithout(user);
		}
	};

	private EMGroupManager() {
	}

	/** the public groups the user is not in, oldest first: {group id, group name} each */
	private synchronized List<String[]> publicGroupsWithout(String user) {
		List<String[]> found = new ArrayList<String[]>();
		for (EMGroup group : groups.values()) {
			if (group.isPublic && !group.members.contains(user))
				found.add(new String[] { group.groupId, group.groupName });
		}
		return found;
	}

	/** offers the query anew: with several app class loaders in one JVM, the server asks the one used last */
	public static EMGroupManager getInstance() {
		// Unlike the SDK, every call also writes this query into the JVM's system properties,
		// replacing any earlier one.
		System.getProperties().put(PUBLIC_GROUPS, instance.publicGroups);
		return instance;
	}

	/** a listener added twice is called once */
	public void addGroupChangeListener(GroupChangeListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	/** the groups are held in memory: all of them are loaded already */
	public void loadAllGroups() {
	}

	/** the groups the signed-in user belongs to */
	public synchronized List<EMGroup> getAllGroups() {
		List<EMGroup> mine = new ArrayList<EMGroup>();
		String me = EMChatManager.getInstance().getCurrentUser();
		for (EMGroup group : groups.values()) {
			if (group.members.contains(me))
				mine.add(group);
		}
		return mine;
	}

	/** null for an unknown group */
	public synchronized EMGroup getGroup(String groupId) {
		return groups.get(groupId);
	}

	public synchronized EMGroup getGroupFromServer(String groupId) throws EaseMobException {
		// No server is asked: the kept object itself comes back, not a fresh copy, so passing it
		// to createOrUpdateLocalGroup changes nothing.
		return group(groupId);
	}

	public List<EMGroup> getGroupsFromServer() throws EaseMobException {
		me();
		return getAllGroups();
	}

	/** takes in the state of a group object fetched before; the kept object changes in place */
	public synchronized void createOrUpdateLocalGroup(EMGroup group) {
		EMGroup kept = groups.get(group.groupId);
		if (kept == null) {
			groups.put(group.groupId, group);
		} else if (kept != group) {
			kept.groupName = group.groupName;
			kept.description = group.description;
			kept.owner = group.owner;
			kept.maxUsers = group.maxUsers;
			kept.isPublic = group.isPublic;
			kept.membersOnly = group.membersOnly;
			kept.allowInvites = group.allowInvites;
			kept.members.clear();
			kept.members.addAll(group.members);
		}
	}

	/** needApproval: joining waits for the owner */
	public EMGroup createPublicGroup(String groupName, String desc, String[] members, boolean needApproval,
			int maxUsers) throws EaseMobException {
		return create(groupName, desc, members, true, needApproval, false, maxUsers);
	}

	/** allowInvites: members other than the owner may invite */
	public EMGroup createPrivateGroup(String groupName, String desc, String[] members, boolean allowInvites,
			int maxUsers) throws EaseMobException {
		return create(groupName, desc, members, false, true, allowInvites, maxUsers);
	}

	private synchronized EMGroup create(String groupName, String desc, String[] members, boolean isPublic,
			boolean membersOnly, boolean allowInvites, int maxUsers) throws EaseMobException {
		String me = me();
		if (TextUtils.isEmpty(groupName))
			throw new EaseMobException("a group needs a name");
		// Ids are made here, not by a server: the current time in milliseconds, raised to one past
		// the last id when the time is not past it, so two groups created in the same millisecond
		// still get distinct ids.
		lastId = Math.max(lastId + 1, System.currentTimeMillis());
		EMGroup group = new EMGroup(String.valueOf(lastId));
		group.groupName = groupName;
		group.description = desc;
		group.owner = me;
		group.isPublic = isPublic;
		group.membersOnly = membersOnly;
		group.allowInvites = allowInvites;
		group.maxUsers = maxUsers;
		group.members.add(me);
		add(group, members);
		groups.put(group.groupId, group);
		return group;
	}

	public synchronized void addUsersToGroup(String groupId, String[] users) throws EaseMobException {
		add(owned(groupId), users);
	}

	/** adds the users at once; the owner may always invite, members when the group allows it */
	public synchronized void inviteUser(String groupId, String[] users, String reason) throws EaseMobException {
		EMGroup group = member(groupId);
		if (!group.owner.equals(me()) && !group.allowInvites)
			throw new EaseMobException("only the owner may invite to this group");
		add(group, users);
	}

	public synchronized void removeUserFromGroup(String groupId, String user) throws EaseMobException {
		EMGroup group = owned(groupId);
		if (group.owner.equals(user))
			throw new EaseMobException("the owner cannot be removed");
		group.members.remove(user);
	}

	/** joins a public group that needs no approval */
	public synchronized void joinGroup(String groupId) throws EaseMobException {
		EMGroup group = group(groupId);
		if (!group.isPublic || group.membersOnly)
			throw new EaseMobException("this group needs the owner's approval");
		add(group, new String[] { me() });
	}

	/** asks the owner of a public group to let the signed-in user in */
	public void applyJoinToGroup(String groupId, String reason) throws EaseMobException {
		String[] application;
		synchronized (this) {
			EMGroup group = group(groupId);
			String me = me();
			if (!group.isPublic)
				throw new EaseMobException("only public groups take requests");
			if (group.members.contains(me))
				return;
			if (!group.applicants.contains(me))
				group.applicants.add(me);
			application = new String[] { groupId, group.groupName, me, reason };
			if (!group.owner.equals(EMChatManager.getInstance().getCurrentUser())) {
				List<String[]> list = pending.get(group.owner);
				if (list == null) {
					list = new ArrayList<String[]>();
					pending.put(group.owner, list);
				}
				list.add(application);
				return;
			}
		}
		receive(application);
	}

	/** the user has signed in: hands over the requests that came in meanwhile */
	void signedIn(String user) {
		List<String[]> arrived;
		synchronized (this) {
			arrived = pending.remove(user);
		}
		if (arrived != null) {
			for (String[] application : arrived)
				receive(application);
		}
	}

	private void receive(String[] application) {
		for (GroupChangeListener listener : listeners)
			listener.onApplicationReceived(application[0], application[1], application[2], application[3]);
	}

	/** an invitation has made the signed-in user a member already; this confirms it */
	public synchronized EMGroup acceptInvitation(String groupId) throws EaseMobException {
		return member(groupId);
	}

	public synchronized void acceptApplication(String user, String groupId) throws EaseMobException {
		EMGroup group = owned(groupId);
		if (!group.applicants.remove(user))
			throw new EaseMobException(user + " has not asked to join");
		add(group, new String[] { user });
	}

	public synchronized void declineApplication(String user, String groupId, String reason) throws EaseMobException {
		// The applicant is only dropped from the list; reason is ignored and nobody is told,
		// unlike the SDK, which sends the refusal to the applicant.
		owned(groupId).applicants.remove(user);
	}

	public synchronized void blockGroupMessage(String groupId) throws EaseMobException {
		EMGroup group = member(groupId);
		synchronized (group) {
			group.blockedBy.add(me());
		}
	}

	public synchronized void unblockGroupMessage(String groupId) throws EaseMobException {
		EMGroup group = member(groupId);
		synchronized (group) {
			group.blockedBy.remove(me());
		}
	}

	public synchronized void changeGroupName(String groupId, String newName) throws EaseMobException {
		if (TextUtils.isEmpty(newName))
			throw new EaseMobException("a group needs a name");
		owned(groupId).groupName = newName;
	}

	/** a member leaves; the owner dissolves the group instead */
	public synchronized void exitFromGroup(String groupId) throws EaseMobException {
		EMGroup group = member(groupId);
		if (group.owner.equals(me()))
			throw new EaseMobException("the owner cannot leave the group");
		group.members.remove(me());
	}

	/** the owner dissolves the group */
	public synchronized void exitAndDeleteGroup(String groupId) throws EaseMobException {
		owned(groupId);
		groups.remove(groupId);
	}

	/**
	 * One page of the public groups, oldest first. The cursor of the result asks for the next
	 * page; null means there is none.
	 */
	public synchronized EMCursorResult<EMGroupInfo> getPublicGroupsFromServer(int pageSize, String cursor)
			throws EaseMobException {
		me();
		List<EMGroupInfo> all = new ArrayList<EMGroupInfo>();
		for (EMGroup group : groups.values()) {
			if (group.isPublic)
				all.add(new EMGroupInfo(group.groupId, group.groupName));
		}
		int start;
		try {
			// Unlike the SDK's opaque server cursor, the cursor here is the next start index as
			// text: with five public groups and pageSize 2, pages start at 0, then "2", then "4",
			// and that third page of one group returns null.
			start = cursor == null ? 0 : Integer.parseInt(cursor);
		} catch (NumberFormatException e) {
			throw new EaseMobException("bad cursor: " + cursor);
		}
		start = Math.min(start, all.size());
		int end = Math.min(start + pageSize, all.size());
		return new EMCursorResult<EMGroupInfo>(new ArrayList<EMGroupInfo>(all.subList(start, end)),
				end < all.size() ? String.valueOf(end) : null);
	}

	private void add(EMGroup group, String[] users) throws EaseMobException {
		if (users == null)
			return;
		for (String user : users) {
			if (TextUtils.isEmpty(user) || group.members.contains(user))
				continue;
			if (group.maxUsers > 0 && group.members.size() >= group.maxUsers)
				throw new EaseMobException("the group is full");
			group.members.add(user);
		}
	}

	private EMGroup group(String groupId) throws EaseMobException {
		EMGroup group = groups.get(groupId);
		if (group == null)
			throw new EaseMobException("no such group: " + groupId);
		return group;
	}

	private EMGroup member(String groupId) throws EaseMobException {
		EMGroup group = group(groupId);
		if (!group.members.contains(me()))
			throw new EaseMobException("not a member of the group");
		return group;
	}

	private EMGroup owned(String groupId) throws EaseMobException {
		EMGroup group = group(groupId);
		if (!group.owner.equals(me()))
			throw new EaseMobException("only the owner may do this");
		return group;
	}

	private static String me() throws EaseMobException {
		String me = EMChatManager.getInstance().getCurrentUser();
		if (me == null)
			throw new EaseMobException(EMChatManager.ERROR_NOT_LOGGED_IN, "not logged in");
		return me;
	}
}
