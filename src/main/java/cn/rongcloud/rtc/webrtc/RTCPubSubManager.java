/*
 * Runs the client's publish, unpublish, subscribe, unsubscribe, live-subscribe and video-size
 * changes as tasks on a PubSubTaskQueue, and builds each task with the caller's callback. Most
 * tasks call syncExchangeRemoteSDP on the shared RTCConnectionHolder: it creates and sets a local
 * offer, sends it through SignalManager, then applies the remote answer. Publish and unpublish
 * then write the user's resource attributes through signaling, and most tasks record per-stream
 * statistics timed around the sync call. isAllowPubSub is checked before connection work and again
 * after the signaling round trip. release() stops the queue and nulls the queue and connection
 * fields that the other methods rely on.
 */
package cn.rongcloud.rtc.webrtc;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.report.RTCStatusReportManager;
import cn.rongcloud.rtc.api.stream.RCRTCLiveInfo;
import cn.rongcloud.rtc.base.AsyncResult;
import cn.rongcloud.rtc.base.RCAttributeType;
import cn.rongcloud.rtc.base.RCRTCAVStreamType;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCRoomType;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.center.RCRoomImpl;
import cn.rongcloud.rtc.center.stream.RCRTCLiveInfoImpl;
import cn.rongcloud.rtc.center.stream.RCTinyVideoOutStream;
import cn.rongcloud.rtc.core.MediaStream;
import cn.rongcloud.rtc.core.MediaStreamTrack;
import cn.rongcloud.rtc.core.SessionDescription;
import cn.rongcloud.rtc.core.VideoTrack;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.proxy.ReConnectTool;
import cn.rongcloud.rtc.proxy.message.messagebeans.ExchangeSDPDataResult;
import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;
import cn.rongcloud.rtc.proxy.message.messagebeans.SubscribeLiveDataResult;
import cn.rongcloud.rtc.signal.SignalManager;
import cn.rongcloud.rtc.stat.RongRtcStatMagr;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.RTCSDPTools;
import cn.rongcloud.rtc.utils.ReportUtil;
import cn.rongcloud.rtc.utils.ResourceTools;
import cn.rongcloud.rtc.utils.RongRTCUtils;
import cn.rongcloud.rtc.utils.StatisticsUtils;
import cn.rongcloud.rtc.webrtc.task.PubSubTask;
import cn.rongcloud.rtc.webrtc.task.PubSubTaskQueue;

import io.rong.imlib.model.RTCStatusDate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RTCPubSubManager {
	private static final String TAG = "RTCPubSubManager";

	/**
	 * Set to null by release(), so offerTask and clearTask check for null and then drop work
	 * instead of throwing.
	 */
	private PubSubTaskQueue mTaskQueue;

	/**
	 * Shared connection holder for every task: media streams are added to it and removed from it,
	 * and offers and answers are applied to it. release() nulls it, and isAllowPubSub then returns
	 * false.
	 */
	private RTCConnectionHolder mRTCConnection;
	private PeerConnectionFactoryHolder mFactoryManager;

	private String mUserId;
	/**
	 * Compared with the holder's published stream count before each stream is bound in
	 * syncPublishStreams.
	 */
	private int mMaxStreamCount;
	private RTCStatusReportManager mReportManager;

	/**
	 * Stores the collaborators and creates a fresh task queue; nothing touches the connection
	 * until a task is offered and run.
	 */
	protected RTCPubSubManager(RTCConnectionHolder client, String userId,
			PeerConnectionFactoryHolder factory, int maxStreamCount,
			RTCStatusReportManager statusReportManager)
			throws NullPointerException {
		mRTCConnection = client;
		mUserId = userId;
		mFactoryManager = factory;
		mMaxStreamCount = maxStreamCount;
		mTaskQueue = new PubSubTaskQueue();
		mReportManager = statusReportManager;
	}

	// 发布资源
	public void publishStreams(
			final List<? extends IStreamResource> allPubStreams,
			final List<? extends IStreamResource> pubStreams,
			final List<? extends IStreamResource> allSubStreams, final int timeout,
			final MediaCommonParams<?> params) {
		// The start time is taken before the sync publish and the end time after it, so each
		// stream's statistics record covers the whole publish round trip, including signaling.
		offerTask(new PubSubTask("publishStreams", params.callback) {
			@Override
			protected AsyncResult handleTask() {
				long stime = System.currentTimeMillis();
				// HTTP 节点ID和SSRC关系对应
				final Map<Long, String> ssrcNodeMap = new HashMap<>();
				PubResult res = syncPublishStreams(false, params, allPubStreams,
						pubStreams, allSubStreams, timeout, ssrcNodeMap);
				long endTime = System.currentTimeMillis();

				// The first successful publish time is stored only once: only when there is no
				// error and no earlier time (a value of 0 or less).
				if (res.errorCode == null
						&& mRTCConnection.getFirstPubTime() <= 0) {
					mRTCConnection.setFirstPubTime(endTime);
				}

				// All streams in this batch share the same HTTP and signal request JSON, because
				// they were sent in one exchange and one signaling call.
				String httpRequests = StatisticsUtils
						.httpRequest2Json(res.requestInfos).toString();
				String signalRequests = StatisticsUtils
						.signalRequest2Json(res.signalRequestInfos).toString();
				for (IStreamResource stream : pubStreams) {
					StatisticsUtils.PublishStream publishStream = StatisticsUtils
							.getInstance().obtain(
									StatisticsUtils.PublishStream.class);
					publishStream.setStartTime(stime);
					publishStream.setTime(stime);
					publishStream.setRoomId(params.roomId);
					publishStream.setClientSessionId(params.clientSessionId);
					publishStream.setServerSessionId(params.sessionId);
					publishStream.setRsId(params.requestId);
					publishStream.setMediaServerAddress(SignalManager
							.getInstance().getMediaServer());
					publishStream.sigs = signalRequests;
					publishStream.msas = httpRequests;
					publishStream.setUserId(mUserId);
					publishStream.setResid(StatisticsUtils
							.getResIdFromStream(stream));
					publishStream.setMtp(StatisticsUtils
							.getMtpFromStream(stream));
					publishStream.setSmct(StatisticsUtils
							.getSimulcastFromStream(stream));
					publishStream.setStp(StatisticsUtils
							.getStpFromStream(stream));
					publishStream.setEndTime(endTime);
					// A code of 0 marks success; on failure the error code's value is recorded for
					// every stream in the batch.
					publishStream
							.setCode(res.errorCode == null ? 0 : res.errorCode
									.getValue());
					// Every SSRC-to-node pair from the offer is passed to each stream's record;
					// checkAndAddSsrc decides which pairs belong to that stream.
					Iterator<Long> elements = ssrcNodeMap.keySet().iterator();
					while (elements.hasNext()) {
						Long value = elements.next();
						publishStream.checkAndAddSsrc(stream,
								ssrcNodeMap.get(value), value);
					}
					StatisticsUtils.getInstance().recordStatisticsInfo(
							publishStream);
				}
				// The caller's callback gets the error code (null on success) together with the
				// publish list and live info pair.
				return AsyncResult.create(res.errorCode, res.res).getResult();
			}
		});
	}

	/**
	 * Carries a publish outcome back to publishStreams: an error code, the publish list with
	 * optional live info, and the HTTP and signal request records used for statistics. The
	 * constructors leave both request lists null, and callers fill them afterwards.
	 */
	private static class PubResult {
		public RTCErrorCode errorCode;

		public Pair<List<MediaResourceInfo>, RCRTCLiveInfo> res;

		public List<StatisticsUtils.HTTPRequestInfo> requestInfos;

		public List<StatisticsUtils.SignalRequestInfo> signalRequestInfos;

		public PubResult(RTCErrorCode errorCode) {
			this.errorCode = errorCode;
		}

		public PubResult(
				Pair<List<MediaResourceInfo>, RCRTCLiveInfo> pubResult) {
			res = pubResult;
		}

		public PubResult(
				RTCErrorCode errorCode,
				Pair<List<MediaResourceInfo>, RCRTCLiveInfo> pubResult) {
			this.errorCode = errorCode;
			this.res = pubResult;
		}
	}

	/**
	 * Runs in this order: bind each new stream's track into a local media stream on the
	 * connection, exchange SDP for all published and subscribed streams, check the live MCU list,
	 * write resource attributes through signaling, then build the result. Once the exchange has
	 * started, any failure goes through onPublishFailed, which takes the new streams' tracks back
	 * off the connection.
	 */
	public PubResult syncPublishStreams(boolean autoMix,
			MediaCommonParams<?> mediaParams,
			List<? extends IStreamResource> allPubStreams,
			List<? extends IStreamResource> pubStreams,
			List<? extends IStreamResource> allSubStreams, int timeout,
			Map<Long, String> ssrcNodeMap) {
		PubResult result = null;
		// No connection or factory is usable, so nothing is bound and the error returns at once.
		if (!isAllowPubSub()) {
			return new PubResult(RTCErrorCode.RongRTCCodeRTCConnectionIsNull);
		}

		// A null or empty pubStreams list is a parameter error.
		if (isEmpty(pubStreams)) {
			return new PubResult(RTCErrorCode.RongRTCCodeParameterError);
		}

		// 先绑定到track
		for (IStreamResource pubStream : pubStreams) {

			// Checked before each stream with the holder's current count. With mMaxStreamCount 3,
			// a count of 3 still passes and a count of 4 returns the max-count error.
			if (mRTCConnection.getPublishedStreamSize() > mMaxStreamCount) {
				return new PubResult(
						RTCErrorCode.RongRTCCodePublishStreamsHasReachedMaxCount);
			}

			// Reuses a media stream already on the connection with this id, so tracks that share a
			// stream id end up in one MediaStream.
			MediaStream mediaStream = getAndCreateLocalMediaStream(pubStream
					.getStreamId());

			// Binding has to come before getTrack() below, which reads the track this call
			// attaches to the stream resource.
			mFactoryManager.bindingTrack(pubStream);

			// If the connection refuses the stream, the track is never added and the publish fails
			// with ConnectionAddStreamFailed.
			if (!mRTCConnection.addStream(mediaStream)) {
				return new PubResult(
						RTCErrorCode.ConnectionAddStreamFailed);
			}
			// Preserved local video is added through addPreservedTrack, and its track is cast to
			// VideoTrack. Every other stream takes the normal addTrack path.
			if (pubStream instanceof ILocalVideoStreamResource
					&& ((ILocalVideoStreamResource) pubStream)
							.isPreserved()) {
				mediaStream
						.addPreservedTrack((VideoTrack) pubStream
								.getTrack());
			} else {
				mediaStream.addTrack(pubStream.getTrack());
			}

			final String streamId;
			// The id is cut at the first TINY marker: an id made of a main stream id followed by
			// the marker yields just the main stream id.
			if (mediaStream.getId().contains(RCTinyVideoOutStream.TINY)) { // 小流加密用大流的流id.
				streamId = mediaStream.getId().substring(
								0,
								mediaStream.getId().indexOf(
										RCTinyVideoOutStream.TINY.toString()));
			} else {
				streamId = mediaStream.getId();
			}

			// Encryption is bound per track under the id worked out above, so a main stream and
			// its tiny variant share one encryption id.
			mRTCConnection.bindStreamEncryption(pubStream.getTrack(),
					streamId);
		}

		String requestId = mediaParams.requestId;
		// The exchange covers every published and subscribed stream, not only the new ones, so the
		// offer describes the connection's whole media state.
		AsyncResult<ExchangeSDPDataResult> exchangeSDPDataResult = syncExchangeRemoteSDP(
				autoMix, allPubStreams, allSubStreams, mediaParams,
				ssrcNodeMap);

		if (exchangeSDPDataResult.isFailed()) {
			return onPublishFailed(mediaParams.roomId,
					exchangeSDPDataResult.getErrorCode(), pubStreams,
					exchangeSDPDataResult);
		}

		// Room types whose name contains "LIVE" also need a non-empty MCU publish list from the
		// server. Without one the publish fails, even though the SDP exchange worked.
		if (mediaParams.roomType.toString().contains("LIVE")
				&& RongRTCUtils.isEmpty(exchangeSDPDataResult.getData()
						.getMcuPublishList())) {
			return onPublishFailed(mediaParams.roomId,
					RTCErrorCode.MCU_PUBLISH_LIST_IS_NULL, pubStreams,
					exchangeSDPDataResult);
		}

		List<MediaResourceInfo> publishList = exchangeSDPDataResult.getData()
				.getPublishList();

		List<MediaResourceInfo> seiPublishList = exchangeSDPDataResult.getData().getSeiPublishes();
		List<MediaResourceInfo> mcuSeiPublishList = exchangeSDPDataResult.getData().getSeiMcuPublishes();

		FinLog.i(TAG, "publish-exchangeRemoteSDP success");

		// setUserResource
		ReportUtil.libTask(ReportUtil.TAG.SETUSERRESOURCESIGNAL,
				"Client-Session-Id|Request-Id",
				RTCEngineImpl.getInstance().getRoom() != null ? ((RCRoomImpl) RTCEngineImpl
						.getInstance().getRoom()).getClientSessionId()
						: 0, requestId);

		// Sends the server's publish lists and push settings as user resource attributes. The
		// request timeout applies only to this signaling step.
		AsyncResult<List<StatisticsUtils.SignalRequestInfo>> imSignalResult =
				syncSendIMSignal(
						mediaParams.roomId,
						allPubStreams,
						pubStreams,
						publishList,
						exchangeSDPDataResult.getData().getMcuPublishList(),
						exchangeSDPDataResult.getData().getPullUrl(),
						exchangeSDPDataResult.getData().getPushMode(),
						exchangeSDPDataResult.getData().getBroadcast(),
						seiPublishList,
						mcuSeiPublishList,
						timeout);

		// On signaling failure, the signal request records are kept on the failed result so
		// publishStreams can still report them.
		if (imSignalResult.isFailed()) {
			ReportUtil.libError(ReportUtil.TAG.SETUSERRESOURCESIGNAL,
					"roomId|code|desc", mediaParams.roomId, imSignalResult
					.getErrorCode().getValue(), imSignalResult
							.getErrorCode().getReason());
			PubResult pubResult = onPublishFailed(mediaParams.roomId, imSignalResult
					.getErrorCode(), pubStreams, exchangeSDPDataResult);
			pubResult.signalRequestInfos = imSignalResult.getData();
			return pubResult;
		}

		ReportUtil.libRes(ReportUtil.TAG.SETUSERRESOURCESIGNAL,
				"code|Client-Session-Id|Request-Id", 0, RTCEngineImpl
						.getInstance().getRoom() != null ? ((RCRoomImpl) RTCEngineImpl
						.getInstance().getRoom()).getClientSessionId()
						: 0, requestId);

		// 上报状态
		RongRtcStatMagr.instance.reportPublish(true, pubStreams);

		// Turns the exchange data into the publish list plus live info for live rooms; its error
		// code becomes the final PubResult error.
		AsyncResult<Pair<List<MediaResourceInfo>, RCRTCLiveInfo>> exchangeSDPDataResultObj =
				getExchangeSDPDataResult(mediaParams.roomId,
						mediaParams.roomType, exchangeSDPDataResult, publishList);

		result = new PubResult(exchangeSDPDataResultObj.getErrorCode(),
				exchangeSDPDataResultObj.getData());
		result.signalRequestInfos = imSignalResult.getData();
		// The HTTP request records come from the exchange, and the signal records from the
		// attribute write above.
		result.requestInfos = exchangeSDPDataResult.getData().getRequestInfos();
		return result;
	}

	/**
	 * For room types containing "LIVE", builds live info from the server's liveInfo JSON. liveUrl
	 * is null when its key is absent, and configUrl becomes an empty string through optString. A
	 * parse exception gives JsonParseError, and a missing liveInfo object gives LiveInfoIsNull.
	 * Other room types get the publish list paired with null live info.
	 */
	private AsyncResult<Pair<List<MediaResourceInfo>, RCRTCLiveInfo>> getExchangeSDPDataResult(
			String roomId, RCRTCRoomType type,
			AsyncResult<ExchangeSDPDataResult> exchangeSDPDataResult,
			List<MediaResourceInfo> publishList) {
		AsyncResult.TemporaryResult<Pair<List<MediaResourceInfo>, RCRTCLiveInfo>> result = AsyncResult
				.create();
		boolean isLive = type.toString().contains("LIVE");
		if (isLive) {// 如果是直播
			JSONObject liveInfoJSON = exchangeSDPDataResult.getData()
					.getLiveInfo();
			if (liveInfoJSON != null) {
				try {
					String liveUrl = liveInfoJSON.has("liveUrl") ? liveInfoJSON
							.getString("liveUrl") : null;
					String configUrl = liveInfoJSON.optString("configUrl");
					RCRTCLiveInfoImpl liveInfo = new RCRTCLiveInfoImpl(roomId,
							liveUrl, mUserId, configUrl);
					result.setAndNotify(Pair.create(publishList, liveInfo));
				} catch (Exception jsonE) {
					FinLog.e(TAG, jsonE.getMessage());
					result.setAndNotify(RTCErrorCode.JsonParseError);
				}
			} else {
				result.setAndNotify(RTCErrorCode.LiveInfoIsNull);
			}
		} else {
			Pair<List<MediaResourceInfo>, RCRTCLiveInfo> pair = Pair.create(
					publishList, (RCRTCLiveInfo) null);
			result.setAndNotify(pair);
		}
		return result.getResult();
	}

	/**
	 * Builds two arrays for one syncRTCSetUserResource call. datas holds the total content
	 * attributes (uris, mcu_uris, sei_uris, mcu_sei_uris, plus cdn_uris in one branch). datas2
	 * holds the publish notification, with an unpublish entry placed first when needed.
	 */
	private AsyncResult<List<StatisticsUtils.SignalRequestInfo>> syncSendIMSignal(
			String roomId, List<? extends IStreamResource> allPubStreams,
			List<? extends IStreamResource> pubStreams,
			List<MediaResourceInfo> publish,
			List<MediaResourceInfo> mcuPublish,
			String pullUrl,
			int pushMode,
			int broadcast,
			List<MediaResourceInfo> seiPublishes,
			List<MediaResourceInfo> mcuSeiPublishes,
			int timeout) {
		String publishJSON_SDK = ReConnectTool.mediaResourceInfoListToJson(publish);
		String seiPublishJSON = ReConnectTool.mediaResourceInfoListToJson(seiPublishes);
		String mcuSeiPublishJSON = ReConnectTool.mediaResourceInfoListToJson(mcuSeiPublishes);
		// Compares the server's publish list with all locally published streams; a non-null result
		// supplies the unpublish JSON and a republish list.
		ResourceTools.RepublishInfo unpubJSON_Info = ResourceTools.getUnpubJSON(publish,
				allPubStreams);

		// For each newly published stream, the first server entry with the same media type and tag
		// goes into the publish notification. A stream with no match adds nothing.
		List<MediaResourceInfo> notiPublist = new ArrayList<>();
		if (!isEmpty(pubStreams)) {

			for (IStreamResource pubStream : pubStreams) {
				for (MediaResourceInfo info : publish) {
					if (pubStream.getMediaType() == info.getType()
							&& TextUtils.equals(pubStream.getTag(), info.getTag())) {
						notiPublist.add(info);
						break;
					}
				}
			}
		}

		List<RTCStatusDate> list = new ArrayList<>();
		RTCStatusDate[] datas = null;
		FinLog.d(TAG, "syncSendIMSignal. pushMode : " + pushMode
				+ " , broadcast : " + broadcast + " , pullUrl : " + pullUrl);
		// When pushMode and broadcast are both 0, cdn_uris built from pullUrl is added as the
		// third entry and also written as a room attribute. Otherwise only the four other entries
		// are sent.
		if (pushMode == 0 && broadcast == 0) {
			RTCStatusDate cdnUris = ResourceTools.getStatusDate("uris",
					publishJSON_SDK);
			list.add(cdnUris);
			String mcuPublishJson = ReConnectTool.mediaResourceInfoListToJson(mcuPublish);
			RTCStatusDate mcuUris = ResourceTools.getStatusDate("mcu_uris",
					mcuPublishJson);
			list.add(mcuUris);
			String cdn_uris = ResourceTools.getCdnUris(pullUrl, false);
			RTCStatusDate cdnUris1 = ResourceTools.getStatusDate("cdn_uris",
					cdn_uris);
			list.add(cdnUris1);

			RTCStatusDate seiUris = ResourceTools.getStatusDate("sei_uris",
					seiPublishJSON);
			list.add(seiUris);

			RTCStatusDate mcuSeiUris = ResourceTools.getStatusDate("mcu_sei_uris",
					mcuSeiPublishJSON);
			list.add(mcuSeiUris);

			SignalManager.getInstance().rtcPutInnerData(roomId,
					RCAttributeType.ROOM, "cdn_uris", cdn_uris, null, null);
		} else {
			RTCStatusDate cdnUris = ResourceTools.getStatusDate("uris",
					publishJSON_SDK);
			list.add(cdnUris);
			String mcuPublishJson = ReConnectTool.mediaResourceInfoListToJson(mcuPublish);
			RTCStatusDate mcuUris = ResourceTools.getStatusDate("mcu_uris",
					mcuPublishJson);
			list.add(mcuUris);

			RTCStatusDate seiUris = ResourceTools.getStatusDate("sei_uris",
					seiPublishJSON);
			list.add(seiUris);

			RTCStatusDate mcuSeiUris = ResourceTools.getStatusDate("mcu_sei_uris",
					mcuSeiPublishJSON);
			list.add(mcuSeiUris);
		}
		datas = new RTCStatusDate[list.size()];
		list.toArray(datas);

		// Both branches put uris first and mcu_uris second, so indexes 0 and 1 always exist for
		// this log line.
		FinLog.d(
				TAG,
				"syncSendIMSignal: uris=" + datas[0].getValue()
						+ " , mcu_uris=" + datas[1].getValue());

		RTCStatusDate[] datas2 = null;

		// With unpublish info, datas2 is [unpublish, publish], and the republish list is appended
		// to the publish notification. Without it, datas2 holds only the publish entry.
		if (unpubJSON_Info != null) {
			FinLog.e(TAG, "publishResource()->needUnpub:"
					+ unpubJSON_Info.getUnpub_JSON());
			datas2 = new RTCStatusDate[2];
			datas2[0] = ResourceTools.getStatusDate("RCRTC:UnpublishResource",
					unpubJSON_Info.getUnpub_JSON());

			if (unpubJSON_Info.getRepubList().size() > 0) {
				notiPublist.addAll(unpubJSON_Info.getRepubList());
			}
			datas2[1] = ResourceTools.getStatusDate("RCRTC:PublishResource",
					ResourceTools.getURIS(notiPublist, true, ""));
		} else {
			datas2 = new RTCStatusDate[1];
			datas2[0] = ResourceTools.getStatusDate("RCRTC:PublishResource",
					ResourceTools.getURIS(notiPublist, true, ""));
		}

		// The total attributes and the notifications go out together under the
		// "RCRTC:TotalContentResources" key, with the caller's timeout.
		return SignalManager.getInstance().syncRTCSetUserResource(roomId,
				datas, "RCRTC:TotalContentResources", datas2, timeout);
	}

	/**
	 * Queues a full re-exchange after reconnection; the callback gets the publish list and live
	 * info.
	 */
	public void reConnected(
			final boolean autoMix,
			final List<? extends IStreamResource> allPubStreams,
			final List<? extends IStreamResource> allSubStreams,
			final MediaCommonParams<Pair<List<MediaResourceInfo>, RCRTCLiveInfo>> params) {
		offerTask(new PubSubTask("reConnected", params.callback) {
            @Override
            protected AsyncResult handleTask() {
				return syncReConnected(autoMix, allPubStreams, allSubStreams, params);
            }
        });
	}

	/**
	 * The offer is always created with autoMix set to true. The autoMix argument goes only to
	 * sendSourceMessage, which resends the publish and MCU lists. No SSRC map is collected here.
	 */
	private AsyncResult<Pair<List<MediaResourceInfo>, RCRTCLiveInfo>> syncReConnected(
			boolean autoMix,
			List<? extends IStreamResource> allPubStreams,
			List<? extends IStreamResource> allSubStreams,
			MediaCommonParams<?> mediaParams
			) {
		AsyncResult<ExchangeSDPDataResult> exchangeSDPDataResult = syncExchangeRemoteSDP(
				true, allPubStreams, allSubStreams, mediaParams, null);
		if (exchangeSDPDataResult.isFailed()) {
			return AsyncResult.convert(exchangeSDPDataResult);
		}
		List<MediaResourceInfo> publishList = exchangeSDPDataResult.getData()
				.getPublishList();
		AsyncResult result = ReConnectTool.sendSourceMessage(mediaParams.roomId, autoMix,
				publishList, allPubStreams,
				exchangeSDPDataResult.getData().getMcuPublishList());

		if (result.isFailed()) {
			return AsyncResult.convert(result);
		}
		return getExchangeSDPDataResult(mediaParams.roomId,
				mediaParams.roomType, exchangeSDPDataResult, publishList);
	}

	/**
	 * Queues a bare SDP exchange; the callback gets the raw exchange data.
	 */
	public void exchangeRemoteSDP(final boolean autoMix,
								  final List<? extends IStreamResource> allPubStreams,
								  final List<? extends IStreamResource> allSubStreams,
								  final MediaCommonParams<ExchangeSDPDataResult> mediaParams) {
		offerTask(new PubSubTask("exchangeRemoteSDP", mediaParams.callback) {
            @Override
            protected AsyncResult handleTask() {
				return syncExchangeRemoteSDP(autoMix, allPubStreams, allSubStreams, mediaParams, null);
            }
        });
	}

	/**
	 * Creates and sets a local offer sized by the published streams' bitrates, sends it through
	 * signaling, then applies the answer with bitrate limits. On success it copies each published
	 * stream's resource state onto the matching server publish entry. Failures after signaling
	 * keep the exchange data, so callers can still read its request records.
	 */
	private AsyncResult<ExchangeSDPDataResult> syncExchangeRemoteSDP(
			boolean autoMix,
			List<? extends IStreamResource> allPubStreams,
			List<? extends IStreamResource> allSubStreams,
			MediaCommonParams<?> mediaParams,
			Map<Long, String> ssrcNodeMap) {

		// Copied into a local so the connection methods below go through one reference for the
		// whole round trip.
		RTCConnectionHolder client = mRTCConnection;
		if (!isAllowPubSub()) {
			return AsyncResult
					.create(RTCErrorCode.RongRTCCodeRTCConnectionIsNull)
					.getResult();
		}
		// The same total maximum bitrate is used for the offer and for the remote description
		// below.
		int totalMaxBitrate = RTCSDPTools.getTotalMaxBitRate(allPubStreams);
		AsyncResult<SessionDescription> syncCreateAndSetOffer = client
				.syncCreateAndSetOffer(mediaParams.roomId, autoMix,
						totalMaxBitrate);
		if (syncCreateAndSetOffer.isFailed()) {
			return AsyncResult.convert(syncCreateAndSetOffer);
		}
		// Only the publish path passes a map; the other callers pass null and skip parsing the
		// SSRCs.
		if (ssrcNodeMap != null) {
			ssrcNodeMap.putAll(RTCSDPTools.parseSsrcFromSdp(syncCreateAndSetOffer.getData().description));
		}
		AsyncResult<ExchangeSDPDataResult> exchangeSDPRes = SignalManager
				.getInstance().syncSendSDPOffer(mediaParams.roomId,
                        syncCreateAndSetOffer.getData(), mediaParams.clientSessionId,
						mediaParams.sessionId, mediaParams.requestId, allPubStreams,
                        allSubStreams, mediaParams.roomType,
						mediaParams.autoMixJSONInfo,mediaParams.role);
		if (exchangeSDPRes.isFailed()) {
			return AsyncResult.convert(exchangeSDPRes);
		}
		ExchangeSDPDataResult dataResult = exchangeSDPRes.getData();
		// 判断资源变更后，RTCConnection是否已被释放
		if (!isAllowPubSub()) {
			// The server data is returned with the error so the request records still reach
			// statistics.
			return AsyncResult.create(RTCErrorCode.RongRTCCodeRTCConnectionIsNull, dataResult).getResult();
		}
		// The minimum bitrate and the tiny-stream bounds are computed from all published streams,
		// only once the answer is in hand.
		int totalMinBitrate = RTCSDPTools.getTotalMinBitRate(allPubStreams);
		int maxTinyBitrate = RTCSDPTools.getTinyMaxBitrate(allPubStreams);
		int minTinyBitrate = RTCSDPTools.getTinyMinBitrate(allPubStreams);
		AsyncResult resDescription = client
				.syncSetRemoteDescription(dataResult.getSdp(),
						totalMaxBitrate, totalMinBitrate, minTinyBitrate,
						maxTinyBitrate,
						8,
						10);

		if (resDescription.isFailed()) {
			// A failed remote description returns its own error code, still paired with the
			// exchange data.
			return AsyncResult.create(resDescription.getErrorCode(), dataResult).getResult();
		}

		// Entries are matched by tag and media type; only the first match for each stream is
		// updated.
		List<MediaResourceInfo> publishList = dataResult.getPublishList();

		for (IStreamResource stream : allPubStreams) {
			for (MediaResourceInfo mediaResourceInfo : publishList) {
				if (TextUtils.equals(mediaResourceInfo.getTag(), stream.getTag()) && mediaResourceInfo.getType() == stream.getMediaType()) {
					mediaResourceInfo.setRCRTCResourceState(stream.getResourceState());
					break;
				}
			}
		}

		// The result is built from exchangeSDPRes, so it carries the publish entries just updated.
		return AsyncResult.convert(exchangeSDPRes);
	}

	/**
	 * Takes the new streams back off the connection when it is still usable, then builds a failed
	 * PubResult. Request records are copied only when the result's data is ExchangeSDPDataResult.
	 */
	private PubResult onPublishFailed(String roomId, RTCErrorCode errorCode,
			List<? extends IStreamResource> pubStreams, AsyncResult res) {

		if (isAllowPubSub()) {
			removeStreams(pubStreams, mRTCConnection);
		}
		PubResult pubResult = new PubResult(errorCode);
		if (res != null && res.getData() != null) {
			if (res.getData() instanceof ExchangeSDPDataResult) {
				ExchangeSDPDataResult data = (ExchangeSDPDataResult) res
						.getData();
				pubResult.requestInfos = data.getRequestInfos();
			}
		}
		return pubResult;
	}

	/**
	 * For each stream whose media stream is still on the connection, removes its track. A stream
	 * without a track is removed by a generated id: the stream id, an underscore, then the media
	 * type's description, with a flag for video. A media stream left with no tracks is taken off
	 * the connection and disposed.
	 */
	private void removeStreams(
			List<? extends IStreamResource> streamResources,
			RTCConnectionHolder connectionClient) {
		for (IStreamResource stream : streamResources) {
			MediaStream mediaStream = connectionClient
					.getMediaStream(stream.getStreamId());
			MediaStreamTrack track = stream.getTrack();
			// A stream that was never added, or was already removed, is skipped.
			if (mediaStream == null) {
				continue;
			}

			if (track != null) {
                mediaStream.removeTrack(track);
            } else {
                mediaStream.removeTrack(stream.getStreamId()
                                + "_"
                                + stream.getMediaType()
										.getDescription(),
                        stream.getMediaType() == RCRTCMediaType.VIDEO);
            }

            // The media stream is disposed only once it is empty, so a shared stream stays while
            // another track of it is still published.
            if (mediaStream.getAllTrackSize() == 0) {
                connectionClient.removeStream(mediaStream);
                mediaStream.dispose();
            }

        }
    }

	/**
	 * 取消发布流资源
	 */
	public void unpublishedStreams(
			final List<? extends IStreamResource> allPubStreams,
			final List<? extends IStreamResource> allSubStreams,
			final List<? extends IStreamResource> unpublishedStreams,
			final int timeout,
			final MediaCommonParams<List<MediaResourceInfo>> mediaResourceInfoParams) {
		// The statistics JSON defaults to "[]" when the sync call returns no request info, for
		// example when the connection was unusable.
		offerTask(new PubSubTask("unpublishedStreams", mediaResourceInfoParams.callback) {
            @Override
            protected AsyncResult handleTask() {
				long stime = System.currentTimeMillis();
                AsyncResult<Pair<List<MediaResourceInfo>, StatisticsUtils.RequestInfo>> uncxRes = syncUnpublishedStreams(allPubStreams, allSubStreams, unpublishedStreams, timeout,
                        mediaResourceInfoParams);

				String http = "[]";
				String signal = "[]";
				if (uncxRes.getData() != null && uncxRes.getData().second != null) {
					http = StatisticsUtils.httpRequest2Json(uncxRes.getData().second.requestInfos).toString();
					signal = StatisticsUtils.signalRequest2Json(uncxRes.getData().second.signalRequestInfos).toString();
				}

				for (IStreamResource stream : unpublishedStreams) {
					StatisticsUtils.UnPublishStream publishStream = StatisticsUtils.getInstance().obtain(StatisticsUtils.UnPublishStream.class);
					// Unlike the publish and subscribe records, the result of obtain is checked
					// for null before use.
					if (publishStream != null) {
						publishStream.setStartTime(stime);
						publishStream.setEndTime(System.currentTimeMillis());
						publishStream.setTime(stime);
						// Every unpublished stream gets the same result code, 0 on success.
						publishStream.setCode(uncxRes.getErrorCode() == null ? 0 : uncxRes.getErrorCode().getValue());
						publishStream.setRoomId(mediaResourceInfoParams.roomId);
						publishStream.setClientSessionId(mediaResourceInfoParams.clientSessionId);
						publishStream.setServerSessionId(mediaResourceInfoParams.sessionId);
						publishStream.setRsId(mediaResourceInfoParams.requestId);
						publishStream.setMediaServerAddress(SignalManager.getInstance().getMediaServer());
						publishStream.msas = http;
						publishStream.sigs = signal;
						publishStream.setUserId(mUserId);
						publishStream.setMtp(StatisticsUtils.getMtpFromStream(stream));
						publishStream.setResid(StatisticsUtils.getResIdFromStream(stream));
						publishStream.setSmct(StatisticsUtils.getSimulcastFromStream(stream));
						publishStream.setStp(StatisticsUtils.getStpFromStream(stream));
						StatisticsUtils.getInstance().recordStatisticsInfo(publishStream);
					}
				}
				// The callback gets the server's remaining publish list, or null on failure.
				List<MediaResourceInfo> publishList = uncxRes.getData() != null ? uncxRes.getData().first : null;
				return AsyncResult.create(uncxRes.getErrorCode(), publishList).getResult();
			}
		});
	}

	/**
	 * Removes the tracks locally before exchanging, so the new offer no longer carries them. The
	 * tracks stay removed even if the exchange or signaling then fails. After a successful
	 * exchange, it writes attributes and an unpublish notification with the same scheme as
	 * syncSendIMSignal.
	 */
	private AsyncResult<Pair<List<MediaResourceInfo>, StatisticsUtils.RequestInfo>> syncUnpublishedStreams(
			List<? extends IStreamResource> allPubStreams,
			List<? extends IStreamResource> allSubStreams,
			List<? extends IStreamResource> unpublishedStreams, int timeout,
			MediaCommonParams<List<MediaResourceInfo>> mediaParams) {

		Log.i(TAG, "syncUnpublishedStreams");
		if (!isAllowPubSub()) {
			return AsyncResult
					.create(RTCErrorCode.RongRTCCodeRTCConnectionIsNull)
					.getResult();
		}
		removeStreams(unpublishedStreams, mRTCConnection);
		AsyncResult<ExchangeSDPDataResult> exchangeSDPDataResult = syncExchangeRemoteSDP(
				false, allPubStreams, allSubStreams, mediaParams, null);
		if (exchangeSDPDataResult.isFailed()) {
			List<StatisticsUtils.HTTPRequestInfo> requests = null;
			if (exchangeSDPDataResult.getData() != null && exchangeSDPDataResult.getData() instanceof ExchangeSDPDataResult) {
				requests = ((ExchangeSDPDataResult) exchangeSDPDataResult.getData()).getRequestInfos();
			}
			// On failure the pair has a null publish list but keeps the HTTP records for
			// statistics.
			return AsyncResult.create(exchangeSDPDataResult.getErrorCode(), Pair.create((List<MediaResourceInfo>) null, new StatisticsUtils.RequestInfo(requests))).getResult();
		}
		List<MediaResourceInfo> publishList = exchangeSDPDataResult.getData().getPublishList();

		String publishJSON_SDK = ReConnectTool.mediaResourceInfoListToJson(publishList);
		String seiPublishJSON = ReConnectTool.mediaResourceInfoListToJson(exchangeSDPDataResult.getData().getSeiPublishes());

		FinLog.d(TAG, "publish = " + publishJSON_SDK);

		ResourceTools.RepublishInfo unpubJSON_Info = ResourceTools.getUnpubJSON(publishList, allPubStreams);

		int pushMode = exchangeSDPDataResult.getData().getPushMode();
		int broadcast = exchangeSDPDataResult.getData().getBroadcast();
		String pullUrl = exchangeSDPDataResult.getData().getPullUrl();

		FinLog.d(TAG, "syncUnpublishedStreams->pushMode : " + pushMode + " , broadcast : " + broadcast + " , pullUrl : " + pullUrl);

		RTCStatusDate[] datas = null;
		// Only three or two entries: uris, optional cdn_uris and sei_uris. No MCU entries are
		// sent, and no cdn_uris room attribute is written here.
		if (pushMode == 0 && broadcast == 0) {
			datas = new RTCStatusDate[]{
					ResourceTools.getStatusDate("uris", publishJSON_SDK),
					ResourceTools.getStatusDate("cdn_uris",
					ResourceTools.getCdnUris(pullUrl, false)),
					ResourceTools.getStatusDate("sei_uris", seiPublishJSON)};
		} else {
			datas = new RTCStatusDate[]{
					ResourceTools.getStatusDate("uris", publishJSON_SDK),
					ResourceTools.getStatusDate("sei_uris", seiPublishJSON)
			};
		}
		// The unpublish notification holds the streams being unpublished. When unpubJSON_Info is
		// present, its need-unpublish entries are appended, and its republish list goes into the
		// publish entry.
		List<MediaResourceInfo> pubNotifyList = new ArrayList<>();
		// The notification starts from the streams being unpublished, built locally, not from
		// server entries.
		for (IStreamResource stream : unpublishedStreams) {
			pubNotifyList.add(new MediaResourceInfo(stream));
		}
		RTCStatusDate[] datas2 = null;
		if (unpubJSON_Info != null) {
			datas2 = new RTCStatusDate[2];
			pubNotifyList.addAll(unpubJSON_Info.getNeedUnpublist());
			datas2[0] = ResourceTools.getStatusDate(
					"RCRTC:UnpublishResource",
					ResourceTools.getURIS(pubNotifyList, true, ""));
			datas2[1] = ResourceTools.getStatusDate(
					"RCRTC:PublishResource",
					ResourceTools.getURIS(unpubJSON_Info.getRepubList(), true, ""));
		} else {
			datas2 = new RTCStatusDate[1];
			datas2[0] = ResourceTools.getStatusDate(
					"RCRTC:UnpublishResource",
					ResourceTools.getURIS(pubNotifyList, true, ""));
		}
		AsyncResult<List<StatisticsUtils.SignalRequestInfo>> result = SignalManager
				.getInstance().syncRTCSetUserResource(mediaParams.roomId, datas,
						"RCRTC:TotalContentResources", datas2, timeout);
		List<StatisticsUtils.HTTPRequestInfo> requests = null;
		if (exchangeSDPDataResult.getData() != null && exchangeSDPDataResult.getData() instanceof ExchangeSDPDataResult) {
			requests = ((ExchangeSDPDataResult) exchangeSDPDataResult.getData()).getRequestInfos();
		}
		// The request info carries both the HTTP and the signal records, and it is returned on
		// failure as well as on success.
		StatisticsUtils.RequestInfo requestInfo = new StatisticsUtils.RequestInfo(requests, result.getData());
		if (result.isFailed()) {
			return AsyncResult.create(result.getErrorCode(), Pair.create((List<MediaResourceInfo>) null, requestInfo)).getResult();
		}
		// Unpublish is reported only after signaling succeeds.
		RongRtcStatMagr.instance.reportPublish(false, unpublishedStreams);
		return AsyncResult.create(Pair.create(publishList, requestInfo)).getResult();
	}

	/**
	 * Returns the connection's existing media stream for this id, or makes a new local one from
	 * the factory; a new stream is added to the connection by the caller.
	 */
	private MediaStream getAndCreateLocalMediaStream(String streamId) {
		MediaStream mediaStream = mRTCConnection.getMediaStream(streamId);
		if (mediaStream != null) {
			return mediaStream;
		}
		return mFactoryManager.createLocalMediaStream(streamId);
	}

	/**
	 * 
	 * @param allPubStreams
	 *            当前client已发布的资源
	 * @param allSubStreams
	 *            当前client已订阅的资源
	 * @param diffSubStreams
	 *            当前client需要订阅的新的资源
	 */
	public void subscribeStreams(
			final List<? extends IStreamResource> allPubStreams,
			final List<? extends IStreamResource> allSubStreams,
			final List<? extends IStreamResource> diffSubStreams,
			final MediaCommonParams<?> params) {
		// Statistics records are created before the exchange so they share the start time. When a
		// stream's SSRC is 0, the SSRC is read from its URI instead.
		offerTask(new PubSubTask("subscribeStreams", params.callback) {
            @Override
            protected AsyncResult handleTask() {
				long stime = System.currentTimeMillis();
				List<StatisticsUtils.BaseStreamInfo> subscribeStreams = new ArrayList<>();
				for (IStreamResource stream : diffSubStreams) {
					StatisticsUtils.SubscribeStreamInfo info = StatisticsUtils.getInstance().obtain(StatisticsUtils.SubscribeStreamInfo.class);
					info.setStartTime(stime);
					info.setRoomId(params.roomId);
					info.setClientSessionId(params.clientSessionId);
					info.setServerSessionId(params.sessionId);
					info.setRsId(params.requestId);
					info.setMediaServerAddress(SignalManager.getInstance().getMediaServer());
					info.setTime(stime);
					info.setResid(StatisticsUtils.getResIdFromStream(stream));
					info.setMtp(StatisticsUtils.getMtpFromStream(stream));
					info.setSmct(StatisticsUtils.getSimulcastFromStream(stream));
					info.setUserId(mUserId);
					info.setStp(StatisticsUtils.getStpFromStream(stream));
					info.setSsrc(stream.getSsrc() == 0 ? StatisticsUtils.getSsrcFromUri(stream.getUri()) : stream.getSsrc());
					subscribeStreams.add(info);
				}
				// Subscription is just a full SDP exchange with the updated subscribe list; no
				// attributes are written.
				AsyncResult result = syncExchangeRemoteSDP(false, allPubStreams, allSubStreams, params, null);
				String http = (result.getData() != null && result.getData() instanceof ExchangeSDPDataResult)
						? StatisticsUtils.httpRequest2Json(((ExchangeSDPDataResult) result.getData()).getRequestInfos()).toString()
						: "[]";
				long endTime = System.currentTimeMillis();
				// The first successful subscribe time is stored only once.
				if (!result.isFailed() && mRTCConnection.getFirstSubTime() <= 0) {
					mRTCConnection.setFirstSubTime(endTime);
				}
				for (StatisticsUtils.BaseStreamInfo info : subscribeStreams) {
					if (info instanceof StatisticsUtils.SubscribeStreamInfo) {
						((StatisticsUtils.SubscribeStreamInfo) info).msas = http;
					}
					info.setEndTime(endTime);
					info.setCode(result.getErrorCode() == null ? 0 : result.getErrorCode().getValue());
					StatisticsUtils.getInstance().recordStatisticsInfo(info);
				}
				return result;
			}
		});
	}

	/**
	 * 取消订阅sdp交换
	 * 
	 * @param allPubStreams
	 *            当前client已发布的资源
	 * @param allSubStreams
	 *            当前client已订阅的资源
	 * @param unSubStreams
	 *            当前client需要取消订阅的资源
	 * @param needExchangeSDP
	 *            是否执行sdp交换
	 * @param params
	 *            mediaCommonParams
	 */
	public void unsubscribeStreams(
			final List<? extends IStreamResource> allPubStreams,
			final List<? extends IStreamResource> allSubStreams,
			final List<? extends IStreamResource> unSubStreams,
			final boolean needExchangeSDP,
			final MediaCommonParams<?> params) {
        // The exchange always runs, and each unsubscribed stream's record takes the result code
        // and shared HTTP JSON.
        offerTask(new PubSubTask("unsubscribeStreams", params.callback) {
            @Override
			protected AsyncResult handleTask() {
				long stime = System.currentTimeMillis();

				AsyncResult result;
				result = syncExchangeRemoteSDP(false, allPubStreams, allSubStreams, params, null);
				String http = (result.getData() != null && result.getData() instanceof ExchangeSDPDataResult)
						? StatisticsUtils.httpRequest2Json(((ExchangeSDPDataResult) result.getData()).getRequestInfos()).toString()
						: "[]";

				for (IStreamResource stream : unSubStreams) {
					StatisticsUtils.UnsubscribeStream subscribeStream = StatisticsUtils.getInstance().obtain(StatisticsUtils.UnsubscribeStream.class);
					subscribeStream.setStartTime(stime);
					subscribeStream.setEndTime(System.currentTimeMillis());
					subscribeStream.setCode(result.getErrorCode() == null ? 0 : result.getErrorCode().getValue());
					subscribeStream.setRoomId(params.roomId);
					subscribeStream.setClientSessionId(params.clientSessionId);
					subscribeStream.setServerSessionId(params.sessionId);
					subscribeStream.setRsId(params.requestId);
					subscribeStream.setMediaServerAddress(SignalManager.getInstance().getMediaServer());
					subscribeStream.msas = http;
					subscribeStream.setTime(stime);
					subscribeStream.setResid(StatisticsUtils.getResIdFromStream(stream));
					subscribeStream.setMtp(StatisticsUtils.getMtpFromStream(stream));
					subscribeStream.setSmct(StatisticsUtils.getSimulcastFromStream(stream));
					subscribeStream.setUserId(mUserId);
					subscribeStream.setStp(StatisticsUtils.getStpFromStream(stream));
					StatisticsUtils.getInstance().recordStatisticsInfo(subscribeStream);
				}
				// Both paths return the same result; the check only keeps reportUnSubscribe from
				// running after a failed exchange.
				if (result.isFailed()) {
					return result;
				}

				RongRtcStatMagr.instance.reportUnSubscribe(unSubStreams);
				return result;
			}
        });
	}

	/**
	 * 订阅规定Room中的MCU流
	 *
	 * @param allSubStreams
	 *            需要订阅的资源
	 * @param unSubStreams
	 *            需要取消订阅的资源，为 null 时表示订阅
	 */
	public void subscribeLiveStream(
			final List<? extends IStreamResource> allSubStreams,
			final List<? extends IStreamResource> unSubStreams,
			final String serverSessionId,
			final String clientSessionId,
			final RCRTCAVStreamType type,
			final String roomId,
			IRCRTCResultCallback callback) {
		// A null unSubStreams means subscribe: records are cached and the first subscribe time may
		// be set. Otherwise unsubscribe records are built and mediaEnable stays false. In both
		// cases allSubStreams is sent, with no live URL and no room id. The request id is the
		// current time in milliseconds.
		offerTask(new PubSubTask("subscribeLiveStream", callback) {
            @Override
            protected AsyncResult handleTask() {

				List<StatisticsUtils.BaseStreamInfo> subscribeStreams = new ArrayList<>();
				String requestId = String.valueOf(System.currentTimeMillis());

				boolean mediaEnable = true;
				long stime = System.currentTimeMillis();
				if (unSubStreams == null) {
					for (IStreamResource stream : allSubStreams) {
						StatisticsUtils.SubscribeStreamInfo subscribeStreamCache = StatisticsUtils.getInstance().obtain(StatisticsUtils.SubscribeStreamInfo.class);
						subscribeStreamCache.setStartTime(stime);
						subscribeStreamCache.setRoomId(roomId);
						subscribeStreamCache.setClientSessionId(clientSessionId);
						subscribeStreamCache.setServerSessionId(serverSessionId);
						subscribeStreamCache.setRsId(requestId);
						subscribeStreamCache.setMediaServerAddress(SignalManager.getInstance().getMediaServer());
						subscribeStreamCache.setTime(stime);
						subscribeStreamCache.setResid(StatisticsUtils.getResIdFromStream(stream));
						subscribeStreamCache.setMtp(StatisticsUtils.getMtpFromStream(stream));
						subscribeStreamCache.setSmct(StatisticsUtils.getSimulcastFromStream(stream));
						subscribeStreamCache.setUserId(mUserId);
						subscribeStreamCache.setStp(StatisticsUtils.getStpFromStream(stream));
						subscribeStreamCache.setSsrc(stream.getSsrc());
						subscribeStreamCache.cacheInfo();
						subscribeStreams.add(subscribeStreamCache);
					}
				} else {
					mediaEnable = false;
					for (IStreamResource stream : unSubStreams) {
						StatisticsUtils.UnsubscribeStream subscribeStream = StatisticsUtils.getInstance().obtain(StatisticsUtils.UnsubscribeStream.class);
						subscribeStream.setStartTime(stime);
						subscribeStream.setSsrc(stream.getSsrc());
						subscribeStream.setRoomId(roomId);
						subscribeStream.setClientSessionId(clientSessionId);
						subscribeStream.setServerSessionId(serverSessionId);
						subscribeStream.setRsId(requestId);
						subscribeStream.setMediaServerAddress(SignalManager.getInstance().getMediaServer());
						subscribeStream.setTime(stime);
						subscribeStream.setResid(StatisticsUtils.getResIdFromStream(stream));
						subscribeStream.setMtp(StatisticsUtils.getMtpFromStream(stream));
						subscribeStream.setSmct(StatisticsUtils.getSimulcastFromStream(stream));
						subscribeStream.setUserId(mUserId);
						subscribeStream.setStp(StatisticsUtils.getStpFromStream(stream));
						subscribeStreams.add(subscribeStream);
					}
				}
				AsyncResult<Pair<List<MediaResourceInfo>, List<StatisticsUtils.HTTPRequestInfo>>>
						subscribeLiveStream =
						syncSubscribeLiveStream(null, type, allSubStreams,
								serverSessionId, clientSessionId, requestId, null);

				long endTime = System.currentTimeMillis();
				// Only a successful subscribe, not an unsubscribe, can set the first subscribe
				// time.
				if (mediaEnable && !subscribeLiveStream.isFailed() && mRTCConnection.getFirstSubTime() <= 0) {
					mRTCConnection.setFirstSubTime(endTime);
				}

				String http = "[]";
				if (subscribeLiveStream.getData() != null) {
					http = StatisticsUtils.httpRequest2Json(subscribeLiveStream.getData().second).toString();
				}
				for (StatisticsUtils.BaseStreamInfo info : subscribeStreams) {
					if (info instanceof StatisticsUtils.UnsubscribeStream) {
						((StatisticsUtils.UnsubscribeStream) info).msas = http;
					} else if (info instanceof StatisticsUtils.SubscribeStreamInfo) {
						((StatisticsUtils.SubscribeStreamInfo) info).msas = http;
					}
					info.setEndTime(endTime);
					info.setCode(subscribeLiveStream.getErrorCode() == null ? 0 : subscribeLiveStream.getErrorCode().getValue());
					StatisticsUtils.getInstance().recordStatisticsInfo(info);
				}
				// The callback gets the MCU publish list when data exists; failures without data
				// return only the error.
				if (subscribeLiveStream.getData() != null) {
					return AsyncResult.create(subscribeLiveStream.getErrorCode(), subscribeLiveStream.getData().first).getResult();
				} else {
					return AsyncResult.create(subscribeLiveStream.getErrorCode()).getResult();
				}
			}
		});
	}


	/**
	 * 订阅LiveURL直播资源
	 */
	public void subscribeLiveStream(final String liveUrl,
			final RCRTCAVStreamType type,
			final IRCRTCResultCallback callback) {
		// Subscribes by URL alone: no streams, session ids or room id are sent, and no statistics
		// are recorded.
		offerTask(new PubSubTask("subscribeLiveStream2", callback) {
			@Override
			protected AsyncResult handleTask() {
				String requestId = String.valueOf(System.currentTimeMillis());
				return syncSubscribeLiveStream(liveUrl, type, null, null, null, requestId, null);
			}
		});
	}

	/**
	 * 动态订阅规定URL的多流
	 */
	public void subscribeLiveUrl(
			final String liveUrl,
			final RCRTCAVStreamType type,
			final String roomId,
			final List<? extends IStreamResource> allSubStreams,
			final String serverSessionId,
			final String clientSessionId,
			IRCRTCResultDataCallback callback) {
		// Like the URL overload, but it sends the room, the streams and the session ids, so
		// syncSubscribeLiveStream also checks the URL's room.
		offerTask(new PubSubTask("subscribeLiveUrl", callback) {
			@Override
			protected AsyncResult handleTask() {
				String requestId = String.valueOf(System.currentTimeMillis());
				AsyncResult<Pair<List<MediaResourceInfo>, List<StatisticsUtils.HTTPRequestInfo>>>
						subscribeLiveStream =
						syncSubscribeLiveStream(liveUrl, type, allSubStreams,
								serverSessionId, clientSessionId, requestId, roomId);
				if (subscribeLiveStream.getData() != null) {
					return AsyncResult.create(subscribeLiveStream.getErrorCode(), subscribeLiveStream.getData().first).getResult();
				} else {
					return AsyncResult.create(subscribeLiveStream.getErrorCode()).getResult();
				}
			}
		});
	}

	/**
	 * Creates an offer with an empty room id, no auto mix and bitrate 0, sends it with the live
	 * subscribe request, then applies the answer with all limits set to 0. Returns the MCU publish
	 * list and HTTP records. Failures after signaling still carry the records with a null list.
	 */
	public AsyncResult<Pair<List<MediaResourceInfo>, List<StatisticsUtils.HTTPRequestInfo>>> syncSubscribeLiveStream(
			final String liveURL,
			RCRTCAVStreamType type,
			List<? extends IStreamResource> allSubStreams,
			final String serverSessionId, final String clientSessionId, final String requestId,
			String roomId) {
		long startTime = System.currentTimeMillis();
		FinLog.i(TAG, "subscribeLiveResources() run -- " + liveURL);

		// Read once, so a release() during the round trip can't null it between the two uses.
		RTCConnectionHolder client = mRTCConnection;
		if (!isAllowPubSub()) {
			FinLog.i(TAG,
					"subscribeLiveResources() run -- onFailed "
							+ "RongRTCCodeRTCConnectionIsNull");
			return AsyncResult.create(RTCErrorCode.RongRTCCodeRTCConnectionIsNull).getResult();
		}

		AsyncResult<SessionDescription> syncCreateAndSetOffer = client.syncCreateAndSetOffer(
				"", false, 0);
		if (syncCreateAndSetOffer.isFailed()) {
			return  AsyncResult.convert(syncCreateAndSetOffer);
		}
		FinLog.d(TAG, "subscribeLiveSDP onLocalSdpSetSuccess ");
		AsyncResult<SubscribeLiveDataResult> syncSubscribeSDP = SignalManager.getInstance().syncSubscribeLive(syncCreateAndSetOffer.getData(),
				liveURL, type, allSubStreams, serverSessionId, clientSessionId, requestId, roomId);

		if (syncSubscribeSDP.isFailed()) {
			return AsyncResult.create(syncSubscribeSDP.getErrorCode(),
					Pair.create((List<MediaResourceInfo>) null, syncSubscribeSDP.getData().getRequestInfos())).getResult();
		}
		SubscribeLiveDataResult dataResult = syncSubscribeSDP.getData();
		// URL 对应的房间不是当前房间或没有 MCU 流时，订阅失败
		if (!TextUtils.isEmpty(liveURL) && !TextUtils.isEmpty(roomId)) {
			// For example, with a live URL given and roomId "r1", a server room id of "r2" fails
			// with LIVEURLNOTINCURRENTROOM before the answer is applied.
			if (!TextUtils.equals(roomId, dataResult.getRoomId())) {
				return AsyncResult.create(RTCErrorCode.LIVEURLNOTINCURRENTROOM,
						Pair.create((List<MediaResourceInfo>) null, dataResult.getRequestInfos())).getResult();
			} else if (RongRTCUtils.isEmpty(dataResult.getMccPublishList())) {
				return AsyncResult.create(RTCErrorCode.MCU_PUBLISH_LIST_IS_NULL,
						Pair.create((List<MediaResourceInfo>) null, dataResult.getRequestInfos())).getResult();
			}
		}
		// The remote description is applied only after the room checks, so a rejected URL leaves
		// the connection holding just the local offer.
		AsyncResult syncSetRemoteDescription = client.syncSetRemoteDescription(dataResult.getSdp(),
				0, 0, 0, 0, 0, 0);
		if (syncSetRemoteDescription.isFailed()) {
			return AsyncResult.create(syncSetRemoteDescription.getErrorCode(),
					Pair.create((List<MediaResourceInfo>) null, dataResult.getRequestInfos())).getResult();
		}
		FinLog.i(TAG, "subscribeLiveSDP onSuccess() costTime = " + (System.currentTimeMillis() - startTime));
		return AsyncResult.create(Pair.create(dataResult.getMccPublishList(), dataResult.getRequestInfos())).getResult();
	}

	/**
	 * 交换SDP后，通知信令服务器视频分辨率变化
	 * 
	 * @param allPubStreams
	 *            当前client已发布的资源
	 * @param allSubStreams
	 *            当前client已订阅的资源
	 * @param mediaParams
	 *            mediaCommonParams
	 */
	public void exchangeVideoSize(
			final List<? extends IStreamResource> allPubStreams,
			final List<IStreamResource> allSubStreams,
			final MediaCommonParams<?> mediaParams) {
		// Queues an SDP exchange followed by a resolution-changed signal for the published
		// streams.
		offerTask(new PubSubTask("exchangeVideoSize", mediaParams.callback) {
            @Override
            protected AsyncResult handleTask() {
				return syncExchangeVideoSize(allPubStreams, allSubStreams, mediaParams);
			}
		});
	}

	/**
	 * The resolution signal is sent only after the exchange succeeds, and its result is returned
	 * unchanged.
	 */
	private AsyncResult syncExchangeVideoSize(
			List<? extends IStreamResource> allPubStreams,
			List<IStreamResource> allSubStreams,
			MediaCommonParams<?> mediaParams) {
		AsyncResult clientResult = syncExchangeRemoteSDP(false, allPubStreams,
				allSubStreams, mediaParams, null);
		if (clientResult.isFailed()) {
			return clientResult;
		}

		AsyncResult resolutionChangedResult = SignalManager.getInstance()
				.syncResolutionChanged(mediaParams.roomId, mediaParams.roomType,
						mediaParams.clientSessionId, allPubStreams);
		return resolutionChangedResult;
	}

	/**
	 * Gate for any connection work: the connection holder must exist and be available, and the
	 * factory must be set. It is false once release() has nulled the connection.
	 */
	private boolean isAllowPubSub() {
		return mRTCConnection != null && mRTCConnection.isAvailable()
				&& mFactoryManager != null;
	}

	private boolean isEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}

	/**
	 * After release() the queue is null and tasks are dropped without their callbacks being run.
	 */
	public void offerTask(PubSubTask task) {
		if (mTaskQueue != null) {
			mTaskQueue.offerTask(task);
		}
	}

	public void clearTask() {
		if (mTaskQueue != null) {
			mTaskQueue.clearTask();
		}
	}

	/**
	 * Stops the queue with a runnable that resets SignalManager, then nulls the queue. It then
	 * releases the connection and nulls it, so later offerTask and clearTask calls do nothing and
	 * isAllowPubSub is false.
	 */
	public void release() {
		mTaskQueue.stop(new Runnable() {
					@Override
					public void run() {
						SignalManager.getInstance().reset();
					}
				});
		mTaskQueue = null;
		mRTCConnection.release();
		mRTCConnection = null;
	}

	/**
	 * Releases only the peer connection holder; the queue and field stay, so whether later tasks
	 * run depends on the holder's isAvailable.
	 */
	public void freedPeerConnection() {
		if (mRTCConnection != null) {
			mRTCConnection.release();
		}
	}
}
