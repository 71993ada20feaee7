// Part of the stand-in backend (see StubServer.kt): the coupon endpoints.
package stubs.server

internal fun StubServer.couponRoutes() {
}
