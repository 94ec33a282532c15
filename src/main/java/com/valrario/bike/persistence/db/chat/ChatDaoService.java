package com.valrario.bike.persistence.db.chat;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Facade over the session, message, own-blacklist and blacked DAOs; it adds no logic of its own.
 */
public class ChatDaoService {
	private ThreadDao mSessionDao;// 会话dao
	private MessageDao mMsgDao;// 消息dao
	private BlackDao mBlkDao;// 自己的黑名单列表
	private BlackedDao mBlkUserDao;// 他人黑名单

	public ChatDaoService(ThreadDao sessionDao, MessageDao msgDao, BlackDao blkDao, BlackedDao blkUserDao) {
		this.mSessionDao = sessionDao;
		this.mMsgDao = msgDao;
		this.mBlkDao = blkDao;
		mBlkUserDao = blkUserDao;
	}
	
	// 根据id获取消息
	public MessageEntity getMessageById(long msgId) {
		MessageEntity dto = null;
		try {
			// Returns null when there is no such id or the query fails.
			dto = mMsgDao.queryForId(msgId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return dto;
	}
	/**
	 * 删除会话
	 * 
	 * @param threadId
	 */
	public void delThreadById(long threadId) {
		mSessionDao.deleteSession(threadId);
	}
	// 删除消息
	public void deleteMessage(MessageEntity msg) {
		mMsgDao.deleteMessage(msg);
	}
	/**
	 * 设置为已读
	 * 
	 * @param SessionId
	 */
	public int setReadMessageByThreadId(long SessionId) {
		return mMsgDao.updateReadStatus(SessionId);
	}
	/**
	 * 获取会话未读数
	 * 
	 * @return
	 */
	public int getTotalUnreadCount(long userId) {
		return mSessionDao.queryUnreadCnt(userId);
	}
	/**
	 * 获取待发送队列的下一条消息
	 * 
	 * @return
	 */
	public MessageEntity getQueueMessageAsc() {
		return mMsgDao.getLastQueueMsg();
	}
	// 保存消息
	public long saveMessage(MessageEntity msg) {
		return mMsgDao.saveMessage(msg);
	}
	/**
	 * 保存消息，不发通知
	 * 
	 * @param msg
	 * @return
	 */
	public long saveMessageWithoutNotify(MessageEntity msg) {
		return mMsgDao.saveMessageWithoutNotify(msg);
	}
	/**
	 * 获取或创建会话id
	 * 
	 * @param myId
	 * @param otherId
	 * @return
	 */
	public long getOrCreateThreadId(long myId, long otherId) {
		return mSessionDao.getOrCreateThreadId(myId, otherId);
	}
	/**
	 * 获取会话id
	 * 
	 * @param selfId
	 * @param otherId
	 * @return
	 */
	public long getSeesionId(long selfId, long otherId) {
		return mSessionDao.getSeesionId(selfId, otherId);
	}
	/**
	 * 获取所有会话
	 * 
	 * @param selfId
	 * @return
	 */
	public ArrayList<ThreadEntity> getAllThread(long selfId) {
		// Casts to ArrayList, which fails at runtime if the DAO returns another List type.
		return (ArrayList<ThreadEntity>) mSessionDao.queryAllSession(selfId);
	}
	/**
	 * 获取下一页
	 * 
	 * @param threadId
	 * @param nextId
	 * @return
	 */
	public ArrayList<MessageEntity> getNextPageMessage(long threadId, long nextId) {
		// The same ArrayList cast caveat applies as for getAllThread.
		return (ArrayList<MessageEntity>) mMsgDao.getMsgsByPage(threadId, nextId);
	}
	/**
	 * 获取某条消息之后的消息
	 * 
	 * @param threadId
	 * @param msgId
	 * @return
	 */
	public ArrayList<MessageEntity> getMessageAfterID(long threadId, long msgId) {
		// The same ArrayList cast caveat applies.
		return (ArrayList<MessageEntity>) mMsgDao.getMessageAfterID(threadId, msgId);
	}
	/**
	 * 添加到到黑名单表
	 * 
	 * @param dto
	 * @return
	 */
	public long insertBlack(BlackEntity dto) {
		// Goes through BlackDao, which notifies the session-change URI.
		return mBlkDao.addBlack(dto);
	}
	/**
	 * 从黑名单中移除
	 * 
	 * @param otheridId
	 * @return
	 */
	public int removeBlack(long otheridId) {
		return mBlkDao.removeBlack(otheridId);
	}
	/**
	 * 更新黑名单菜单
	 * 
	 * @param blackLst
	 */
	public void updateBlack(List<BlackEntity> blackLst) {
		// Replaces the whole own-blacklist table.
		mBlkDao.updateBlack(blackLst);
	}
	/**
	 * 此人是否在黑名单中
	 * 
	 * @param otherId
	 * @return
	 */
	public boolean isBlack(long otherId) {
		return mBlkDao.isBlack(otherId);
	}
	/**
	 * 根据sessionid查找到另一方的userid
	 * 
	 * @param sessionId
	 * @return
	 */
	public long getOtherIdBySession(long sessionId) {
		return mSessionDao.getOtherIdBySession(sessionId);
	}
	/**
	 * 更新他人的黑名单
	 * 
	 * @param bLst
	 */
	public void updateBlacked(List<BlackedEntity> bLst) {
		// Replaces the whole blacked table.
		mBlkUserDao.updateBlack(bLst);
	}
	/**
	 * 此人是否在黑名单中
	 * 
	 * @param otherId
	 * @return
	 */
	public boolean isBlackUser(long otherId) {
		return mBlkUserDao.isBlack(otherId);
	}
	/**
	 * 移除用户
	 * 
	 * @param otherId
	 */
	public void removeBlackUser(long otherId) {
		mBlkUserDao.delBlack(otherId);
	}

	/**
	 * 获取他人在用户列表中
	 * 
	 * @param otherId
	 * @return
	 */
	public BlackedEntity getBlackUser(long otherId) {
		return mBlkUserDao.getBlackedUser(otherId);
	}
	/**
	 * 添加或者更新用户列表中数据
	 * 
	 * @param entity
	 */
	public void updateBalckedUser(BlackedEntity entity) {
		// Replaces the user's row, or adds one when there is none.
		mBlkUserDao.updateBalckedUser(entity);
	}
	
	/**
	 * 发信息确认重新发送需删除队列中msg
	 * 
	 * @param msgId
	 */
	public void delConfirmMsg(long msgId){
		mMsgDao.deleteConfirmMessage(msgId);
	}
	
}
