// Stands in for Play Billing's product details, read from their JSON.
package billing;

import org.json.JSONObject;

public final class Product {
  public final JSONObject json;

  public Product(JSONObject json) {
    this.json = json;
  }
}
