// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): RCE event: tote barcode scanned.
package com.obtedor.ocs.telegram;

public class RceMessageSTToteBarcodeScanEvent extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	private String barcode;

	public RceMessageSTToteBarcodeScanEvent() {
		super("ST", EVENT);
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	@Override
	void fields(RceCodec.Fields f) {
		super.fields(f);
		barcode = f.str("barcode", barcode);
	}
}
