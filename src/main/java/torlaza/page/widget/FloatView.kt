package torlaza.page.widget

typealias FloatView = minigame.runtime.core.feature.page.floatview.FloatView
