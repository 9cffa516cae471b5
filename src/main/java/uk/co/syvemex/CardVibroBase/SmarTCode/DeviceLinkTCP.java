/*
 * Opens a TCP socket to a host and port taken from the connection properties, only while Wi-Fi
 * reports connected, and counts the link ready once the device has sent a welcome string. Connect
 * creates the socket and the two buffered streams. CheckCommsReady, Read and Write use those
 * streams, so Connect must run first. Disconnect shuts the streams and the socket down and clears
 * the fields. Read and Write log exceptions instead of throwing, so callers see failures only as
 * return values.
 */
package uk.co.syvemex.CardVibroBase.SmarTCode;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import uk.co.syvemex.CardVibroBase.MyApp;

public class DeviceLinkTCP extends DeviceLinkBase
{
  //#region Variant Data Members

  private static String RN171Welcome = "*Hello*";
  
  // Socket
  private Socket Port = null;
  BufferedInputStream input = null;
  BufferedOutputStream output = null;
  /**
   * Reused on every readiness check to receive the welcome bytes being discarded; sized to the
   * welcome text, 7 bytes for "*Hello*".
   */
  private byte [] welcomeBuffer = new byte [DeviceLinkTCP.RN171Welcome.length()]; 

  //#endregion

  //#region Constructor and Access
  public DeviceLinkTCP(String connectionProperties)
  {
    // Connect reads ConnectionProperties[0] as the host name or address and [1] as the decimal
    // port number.
    super(connectionProperties);
    setType(LinkType.TCP);
  }

  //#endregion

  //#region Main Algorithms
  public boolean isConnected() 
  { 
    return (Port != null && Port.isConnected());
  }

  /**
   * Returns 1 only when Wi-Fi is up, the connect succeeds and the welcome arrives in time; every
   * other path returns 0. A logged stage shows how far it got: -1 before the host lookup, 0 during
   * lookup, port parsing or connect, 1 from stream creation onward.
   */
  @Override
  public int Connect()
  {
    int result = 0;
    int stage = -1;
    try
    {
      ConnectivityManager cm = (ConnectivityManager) MyApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
      if (mWifi.isConnected())
      {
        Port = new Socket();
        stage++; InetAddress address = InetAddress.getByName(ConnectionProperties[0]);
        int port = Integer.parseInt(ConnectionProperties[1]);

        SocketAddress remoteAddr = new InetSocketAddress(address, port); 
        Port.connect(remoteAddr);       
        stage++; input = new BufferedInputStream(Port.getInputStream());
        output = new BufferedOutputStream(Port.getOutputStream());

        String info = "";
        info += "Keep=" + Port.getKeepAlive(); 
        info += ", OOBInline=" + Port.getOOBInline();
        info += ", SoLinger=" + Port.getSoLinger();
        info += ", SoTimeout=" + Port.getSoTimeout();
        info += ", TcpNoDelay=" + Port.getTcpNoDelay();
        info += ", RxBuffer=" + Port.getReceiveBufferSize();
        info += ", TxBuffer=" + Port.getSendBufferSize();
        Log.d("TCPConnect", info);
        
        // wait for Ready before using
        if (CheckCommsReady()) 
        {
          result = 1;
        }
      }
      else
      {
        Log.d("TCPConnect", "WiFi not connected");
      }
    }
    catch (Exception e)
    {
      Log.e("TCPConnect", "Stage: " + stage + ", " + e.getLocalizedMessage());
      e.printStackTrace();
    }
    
    return result;
  }

  /**
   * Polls every 100 ms, at most 80 times (about 8 seconds), until at least the welcome length is
   * buffered, then reads that many bytes so Read never sees them. Only the byte count decides
   * readiness, not the bytes' content. Returns false on timeout or on any exception, such as input
   * still null.
   */
  public boolean CheckCommsReady()
  {
    boolean result = false;
    try
    {
      int count = RN171Welcome.length();
      int wait = 0;
      while (input.available() < count && wait < 80)
      {
        Thread.sleep(100);
        wait++;
      }
      if (input.available() >= count)
      {
        // remove the welcome
        input.read(welcomeBuffer, 0, count);
        result = true;
      }
      Log.d("TCPCheckCommsReady", (result ? "Ready" : "Timedout"));
    }
    catch (Exception e)
    {
      Log.e("TCPCheckCommsReady", "Exception");
    }
    return result;
  }

  /**
   * Each step has its own try so one failure does not skip the rest, and Port is still closed if a
   * shutdown throws. A field is cleared only when its step succeeds; the result is always 0.
   */
  @Override
  public int Disconnect()
  {
    try
    {
      Log.d("TCPDisconnect", "Port.ShutdownOutput");
      Port.shutdownOutput();
      output = null;
    }
    catch (Exception e)
    {
      Log.e("TCPRead", "PortShutdownOutput Exception");
    }

    try
    {
      Log.d("TCPDisconnect", "Port.ShutdownInput");
      Port.shutdownInput();
      input = null;
    }
    catch (Exception e)
    {
      Log.e("TCPRead", "PortShutdownInput Exception");
    }

    try
    {
      Log.d("TCPDisconnect", "Port.Close()");
      Port.close();
      System.gc();
      Log.d("TCPDisconnect", "Port=null");
      Port = null;
      System.gc();
    }
    catch (Exception e)
    {
      Log.e("TCPRead", "PortClose Exception");
    }

    return 0;
  }

  /**
   * Reads only when bytes are already buffered, so it returns 0 at once instead of blocking when
   * nothing has arrived. Otherwise it returns the number read, which may be below count; also 0 on
   * any exception.
   */
  @Override
  public int Read(byte [] buffer, int offset, int count)
  {
    int result = 0;
    try
    {
      if (input.available() > 0)
      {
        result = input.read(buffer, offset, count);
      }
    }
    catch (Exception e)
    {
      Log.e("TCPRead", "Read Exception");
    }

    return result;
  }

  /**
   * Flushes after each write so nothing waits in the buffer. Always returns 0, success or not;
   * other runtime exceptions than the three caught here propagate.
   */
  @Override
  public int Write(byte [] buffer, int offset, int count)
  {
    try
    {
      output.write(buffer, offset, count);
      output.flush();
    }
    catch (IndexOutOfBoundsException e)
    {
      Log.e("TCPWrite", "IndexOutOfBoundsException");
    }
    catch (IOException e)
    {
      Log.e("TCPWrite", "IOException");
    }
    catch (NullPointerException e)
    {
      Log.e("TCPWrite", "NullPointerException");
    }
    return 0;
  }
  //#endregion
}
