# Read length distribution: the second column over the first, as plot type args[3] (e.g. "l").
# Rscript lengthDistribution.r <input.tsv> <output.png> <type>
args <- commandArgs(trailingOnly = TRUE)
d <- read.delim(args[1])
png(args[2])
plot(d[[1]], d[[2]], type = args[3], xlab = names(d)[1], ylab = names(d)[2], main = "Length distribution")
invisible(dev.off())
