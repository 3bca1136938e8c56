/*
 * Defines integer constants for the P2P engine. The log levels go from TRACE at 0 to FATAL at 500
 * in steps of 100, and OFF is 1000. Two flags allow or forbid uploading on download channels, and
 * codes 0 to 3 mark network reachability.
 */
package bf.cloud.android.modules.bfp2p;

public class BfP2pGlobal {

	/*日志等级定义*/
	/*TRACE等级*/
	public static final int BFP2P_LOG_TRACE = 0;

	/*DEBUG等级*/
	public static final int BFP2P_LOG_DEBUG = 100;

	/*INFO等级*/
	public static final int BFP2P_LOG_INFO = 200;

	/*WARN等级*/
	public static final int BFP2P_LOG_WARN = 300;

	/*ERROR等级*/
	public static final int BFP2P_LOG_ERROR = 400;      

	/*FATAL等级*/
	public static final int BFP2P_LOG_FATAL = 500;

	/*OFF等级*/
	public static final int BFP2P_LOG_OFF = 1000;

	/*下载通道允许上传数据*/
	public static final int BFP2P_UPLOAD_ENABLE  = 1;

	/*下载通道禁止上传数据*/
	public static final int BFP2P_UPLOAD_DISABLE = 0;
	
	/* 网络状态 */
	public static final int BFP2P_NET_NOT_REACHABLE = 0;
    public static final int BFP2P_NET_WWAN_REACHABLE = 1;
    public static final int BFP2P_NET_WIFI_REACHABLE = 2;
    public static final int BFP2P_NET_ETHERNET_REACHABLE = 3;
	
}
