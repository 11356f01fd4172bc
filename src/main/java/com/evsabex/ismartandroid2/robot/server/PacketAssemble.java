/*
 * Splits packets whose data is too long for one frame, and gathers received fragments back into
 * one packet. Fragments wait in a map keyed by sequence number until as many distinct frame
 * numbers have arrived as frameCnt gives. They are then sorted by frameNum, their data joined
 * behind the first fragment's header, and the map entry removed.
 */
package com.evsabex.ismartandroid2.robot.server;

import com.ixdelor.ismartandroid2.utils.ConvertUtil;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 包组装处理
 *
 */

public class PacketAssemble
{
	/**
	 * 最大支持子包数
	 */
	private static final int MaxSubPktCount = 3;
	
	private static final int LocalHeadLen = 46;
	private static final int InetHeadLen = 42;
	//最大包长
	private static final int MaxPacketLen = 382;
	
	private Map<Integer, List<Packet>> pktMap;
	
	public PacketAssemble()
	{
		pktMap = new HashMap<Integer, List<Packet>>();
	}
	
	/**
	 * 组装pkt包
	 * @param inPkt	输入包
	 * @return				如果组装成功则返回包，否则返回null
	 */
	public Packet assemblePacket(Packet inPkt)
	{
		Packet resultPkt = null;

		// Only counts of 2 or 3 are buffered; any other count, including 1, 0 or more than 3,
		// returns the input unchanged.
		if (inPkt.getFrameCnt() > 1 && inPkt.getFrameCnt() <= MaxSubPktCount)
		{

			List<Packet> pktQueue = pktMap.get(inPkt.getSeq());
			if (pktQueue != null)
			{
				boolean isFind = false;
				for (int i = 0; i < pktQueue.size(); i++){
					if(pktQueue.get(i).getFrameNum() == inPkt.frameNum){
						isFind = true;
						break;
					}
				}
				// A repeated frame number is dropped, so a resent fragment is never counted twice.
				if(!isFind)
					pktQueue.add(inPkt);
			}
			else
			{
				pktQueue = new ArrayList<Packet>();
				pktQueue.add(inPkt);
				pktMap.put(inPkt.seq, pktQueue);
			}
			
			// Completion is judged by the arriving fragment's frameCnt; e.g. frames 2 then 1 of 2
			// with seq 7 return null, then the joined packet.
			if (pktQueue.size() == inPkt.frameCnt){
				
				sortPackets(pktQueue,0,pktQueue.size()-1);
				
				resultPkt = combinePkt(pktQueue);
				pktMap.remove(resultPkt.seq);
			}
		}else{
			resultPkt = inPkt;
		}

		return resultPkt;
	}
	
	/**
	 * 
	 * @param queue		子包队列
	 * @return 					组装完成的包
	 */
	private Packet combinePkt(List<Packet> queue)
	{
		Packet oriPkt = queue.get(0);
		Packet result = new Packet(oriPkt);

		short totalLen = 0;
		for (Packet subpkt : queue)
			totalLen += subpkt.dataLen;
		result.data = new byte[totalLen];

		short cpyIndex = 0;
		// Removing while copying leaves the map's list empty before assemblePacket drops the
		// entry; the result keeps the first fragment's frameCnt and frameNum.
		while (queue.size() > 0)
		{
			Packet subpkt = queue.remove(0);
			System.arraycopy(subpkt.getData(), 0, result.data, cpyIndex, subpkt.dataLen);
			cpyIndex += subpkt.dataLen;
		}
		
		result.setDataLen(cpyIndex);
		return result;
	}
	
	/**
	 * 拆包
	 * @param trunk	待拆的包
	 * @return				拆包完成的子包结果
	 */
	public List<Packet> splitPacket(Packet trunk)
	{
		return splitPacket(trunk, 382);
	}

	public List<Packet> splitPacket(Packet trunk, int maxLen)
	{
		List<Packet> result = new ArrayList<Packet>();
		
		int head = 46;
		if(trunk.isRomete()){
			head = 42;
		}
		// With the default 382, a local packet carries up to 336 data bytes and a remote one 340;
		// 800 local bytes split into 336, 336 and 128.
		int maxdataLen = maxLen - head;
		if (trunk.getDataLen() <= maxdataLen){
			result.add(trunk);
		}
		else
		{
			GLog.i("  data:" + ConvertUtil.bytesToHexString(trunk.getData()));

			int lastDataLen = trunk.getDataLen();
			int cpydataIndex = 0;
			while (lastDataLen > 0 )
			{
				int len = 0;
				if (lastDataLen > maxdataLen){
					len = maxdataLen;
				}else{
					len = lastDataLen;
				}
				GLog.i("  len:" + len + "  cpydataIndex:" + cpydataIndex + "  dataLen:" + lastDataLen);
				// Each piece copies trunk's header, including its frameCnt and frameNum, which are
				// not renumbered here.
				Packet subPkt = new Packet(trunk);
				subPkt.data = new byte[len];
				subPkt.dataLen = (short)len;
				
		         System.arraycopy(trunk.data, cpydataIndex, subPkt.data, 0, len);
				cpydataIndex += len;
				lastDataLen -= len;
				result.add(subPkt);
			}
		}
		
		return result;
	}
	
	/**
	 * 给包序进行排序
	 * @param input							子包队列
	 * @param start								开始下标
	 * @param stop								结束下标
	 */
	private void sortPackets(List<Packet> input,int start,int stop){
		
		// Sorts ascending by frameNum in place over start to stop inclusive, quicksort style with
		// the first element as pivot.
		if(start < stop){
			
			
			Packet pivot = input.get(start);
			int l = start;
			int r = stop;
			
			while(l < r){
				
				while(l < r && input.get(r).getFrameNum() >= pivot.getFrameNum()){
					r--;
				}
				
				Packet temp1 = input.get(l);
				input.set(l, input.get(r));
				input.set(r, temp1);
				
				
				while(l < r && input.get(l).getFrameNum() <= pivot.getFrameNum()){
					l++;
				}
			
				Packet temp2 = input.get(l);
				input.set(l, input.get(r));
				input.set(r, temp2);
			}
		
			input.set(l, pivot);
			
			//左递归排序
			sortPackets(input,start,l-1);
			
			//右递归排序
			sortPackets(input,l+1,stop);

		}
		
		
	}
	
	public void freeSubPktQueue(){
		pktMap.clear();
	}
}
