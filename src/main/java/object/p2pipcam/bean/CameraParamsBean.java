/*
 * Serializable holder for one camera's DID, name, login user, password and connection status. The
 * adapters read it to fill rows, and PictureActivityAdapter updates its status by DID.
 */
package object.p2pipcam.bean;

import java.io.Serializable;

public class CameraParamsBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String did;
	private String name;
	private String user;
	private String pwd;
	/**
	 * -1 until a status is set, which PictureActivityAdapter shows as unknown.
	 */
	private int status = -1;

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public String toString() {
		// pwd is left out of this text.
		return "CameraParamsBean [did=" + did + ", name=" + name + ", user=" + user + ", status=" + status + "]";
	}
}
