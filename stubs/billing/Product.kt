// Stand-in for the billing library's product to query, with its type (inapp, subs, play_pass_subs).
package billing

class Product(val productId: String, val productType: String)
