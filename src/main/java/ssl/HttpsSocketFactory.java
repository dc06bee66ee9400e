/*
 * Opens the TLS connections for an Apache HttpClient scheme. connectSocket binds and connects a
 * plain socket, using the connect and read timeouts from the HTTP params. It then hands the socket
 * to the layered createSocket, which wraps it with the platform's default SSLSocketFactory, turns
 * on host name checking and finishes the handshake before returning. isSecure is true only for
 * SSLSockets.
 */
package ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The "https" scheme of ApiRequest's client: a TLS socket over the connected one, checked against
 * the system's trusted certificates and the host name.
 */
public final class HttpsSocketFactory implements LayeredSocketFactory {

	@Override
	public Socket createSocket() {
		return new Socket();
	}

	@Override
	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
			HttpParams params) throws IOException {
		Socket plain = sock != null ? sock : createSocket();
		// Binds only when a local address or port is asked for; a negative port becomes 0, so the
		// system picks one.
		if (localAddress != null || localPort > 0)
			plain.bind(new InetSocketAddress(localAddress, Math.max(localPort, 0)));
		plain.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
		plain.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
		return createSocket(plain, host, port, true);
	}

	@Override
	public boolean isSecure(Socket sock) {
		return sock instanceof SSLSocket;
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, host, port, autoClose);
		SSLParameters parameters = ssl.getSSLParameters();
		// With the HTTPS algorithm set, the handshake also compares host with the names in the
		// certificate, not only the certificate chain.
		parameters.setEndpointIdentificationAlgorithm("HTTPS");
		ssl.setSSLParameters(parameters);
		// The handshake runs here, so certificate or host name errors surface as an IOException
		// from connectSocket.
		ssl.startHandshake();
		return ssl;
	}
}
